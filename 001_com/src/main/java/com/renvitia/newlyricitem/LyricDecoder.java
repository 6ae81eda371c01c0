package com.renvitia.newlyricitem;

/**
 * 歌词解码器基类
 * 用于检测歌词文件的编码并把字节数据解码为字符串
 *
 * 所有具体的解码器实现必须继承此类并实现相关方法
 */
public abstract class LyricDecoder {
    /**
     * 检测指定数据是否可以被此解码器处理
     *
     * @param data 要检测的原始字节数据
     * @return 如果解码器可以处理此数据返回true，否则返回false
     */
    public abstract boolean accepts(byte[] data);

    /**
     * 检测字节数据的编码并返回相应的解码器
     *
     * @param data 要检测的原始字节数据
     * @return 能处理此数据的解码器实例
     */
    public static LyricDecoder detect(byte[] data) {
        // 先尝试Utf8Checker
        LyricDecoder utf8Decoder = new Utf8Decoder();
        if (utf8Decoder.accepts(data)) {
            return utf8Decoder;
        }

        // 尝试使用默认解码器
        if (defaultDecoder != null) {
            return defaultDecoder;
        }

        // 没有默认解码器时仍使用Utf8Checker
        return utf8Decoder;
    }

    /**
     * 默认解码器
     */
    private static LyricDecoder defaultDecoder;

    /**
     * 设置默认解码器
     *
     * @param decoder 要设置为默认的解码器
     */
    public static void setDefaultDecoder(LyricDecoder decoder) {
        defaultDecoder = decoder;
    }

    protected String charset = "";

    /**
     * 将字节数组解码为字符串
     * 总是从下标0开始解码
     *
     * @param data 原始字节数据
     * @param offset 起始偏移量（未使用）
     * @param length 要解码的长度
     * @return 解码后的字符串，如果发生错误则返回空字符串
     */
    public final String decode(byte[] data, int offset, int length) {
        try {
            return new String(data, 0, length, charset);
        } catch (Exception e) {
            return "";
        }
    }
}
