package com.renvitia.newlyricitem;

/**
 * 通用解码器
 * 接受任何数据
 */
public class PlainDecoder extends LyricDecoder {

    /**
     * 构造函数
     * 初始化解码器的字符集
     */
    public PlainDecoder() {
        this.charset = "";
    }

    /**
     * 检测数据是否可以被此解码器处理
     * 
     * @param data 要检测的原始字节数据
     * @return 总是返回true
     */
    public final boolean accepts(byte[] data) {
        return true;
    }
}
