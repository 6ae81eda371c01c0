package com.renvitia.newlyricitem;

import unnamed.ImageBox;

/**
 * 偏移图片类
 * 继承自ImageBox
 */
public final class OffsetImage extends ImageBox {
    /**
     * 构造函数
     * 初始化图片位置
     * 
     * @param x 显示位置的X坐标
     * @param y 显示位置的Y坐标
     * @param unused 未使用的参数
     */
    public OffsetImage(int x,int y,byte unused) {
        super(x,y);
    }
    
    /**
     * 构造函数
     * 
     * @param x 显示位置的X坐标
     * @param y 显示位置的Y坐标
     */
    public OffsetImage(int x, int y) {
        super(x, y);
    }
}
