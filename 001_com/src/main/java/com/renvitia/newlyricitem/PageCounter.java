package com.renvitia.newlyricitem;

import unnamed.Label;

/**
 * 页面计数器类
 * 这个类负责显示当前页码和总页数的信息
 * 在主屏幕上显示页面导航信息
 */
final class PageCounter extends Label {
    
    /**
     * 构造函数
     * 初始化页面计数器，位置固定为(100,296)
     * 
     * @param parent 父屏幕引用（未使用）
     * @param x X坐标位置（未使用）
     * @param y Y坐标位置（未使用）
     */
    public PageCounter(MainScreen parent, int x, int y) {
        super("", 100, 296, 255, 255, 255);
    }
    
    /**
     * 设置计数器内容
     * 更新显示的当前页码和总页数
     * 
     * @param total 总页数
     * @param current 当前页码
     */
    public final void setCounter(int total, int current) {
        // 格式化显示为"当前页码/总页数"的形式
        this.content = new StringBuffer(String.valueOf(current)).append("/").append(total).toString();
    }
}
