/*
 * Icon button that cycles through states 0 to maxIndex. Each perform advances the index, wrapping
 * back to 0 after maxIndex, re-crops that state's images and passes the new index to the
 * ValueListener. Images are cut from two strips: a base strip with 60 px per state (a 30x30 normal
 * icon, then a 30x30 marked icon) and an info strip with 76x21 px per state.
 */
package com.renvitia.newlyricitem;

import javax.microedition.lcdui.Image;

import unnamed.ImageLoader;

/**
 * 循环按钮类
 * 这是一个可以在多个状态之间循环切换的按钮
 */
public final class CycleButton extends IconButton {
    /** 当前索引 */
    private int index;
    /** 基础图标图片 */
    private Image baseImage;
    /** 各状态的信息图片（横向排列） */
    private Image infoStrip;
    /** 值监听器 */
    private ValueListener valueListener;
    
    /** 最大索引值 */
    private int maxIndex;
    /** 最小索引值 */
    private int minIndex;
    
    /**
     * 构造函数
     * 初始化循环按钮
     * 
     * @param name 按钮名称
     * @param infoBox 信息显示框
     * @param x X坐标
     * @param y Y坐标（实际未使用，固定为258）
     * @param unused 未使用的参数
     * @param maxIndex 最大索引值
     * @param listener 值监听器
     */
    public CycleButton(String name, OffsetImage infoBox, int x, int y, int unused, int maxIndex, ValueListener listener) {
        // The y argument is ignored and the row is always 258. The listener is null because
        // perform is overridden here. The super constructor already calls the overridden
        // loadIcons, so both strips are loaded before the fields below are set.
        super(name, infoBox, x, 258, null);
        this.maxIndex = maxIndex;
        this.minIndex = 0;
        this.valueListener = listener;
        // index is still 0 at this point; this makes the initial state explicit.
        this.applyIndex(0);
    }
    
    /**
     * 加载图标资源
     * 重写父类方法，加载多状态图标
     */
    public final void loadIcons() {
        this.baseImage = AppData.loadImage(new StringBuffer().append(this.name).append(".png").toString());
        this.infoStrip = AppData.loadImage(new StringBuffer().append("/words/").append(this.name).append("info.png").toString());
        this.applyIndex(this.index);
        AppData.setFrames(this.iconSprite, this.markedIcon, this.icon, this.hasFocus());
        if (this.hasFocus()) {
            this.infoSprite.setImage(this.infoImage);
        }
    }
    
    /**
     * 获取当前索引
     * 
     * @return 当前索引值
     */
    public final int getIndex() {
        return this.index;
    }
    
    /**
     * 应用索引值
     * 根据索引值截取对应的图标
     * 
     * @param index 索引值
     */
    private void applyIndex(int index) {
        this.index = index;
        // Worked example: index 2 crops the normal icon at x=120 and the marked icon at x=150 of
        // the base strip, and the info image at x=152 of the info strip.
        this.icon = ImageLoader.crop(this.baseImage, index * 60, 0, 30, 30);
        this.markedIcon = ImageLoader.crop(this.baseImage, index * 60 + 30, 0, 30, 30);
        this.infoImage = ImageLoader.crop(this.infoStrip, index * 76, 0, 76, 21);
    }
    
    /**
     * 触发按钮动作
     * 循环切换到下一个状态
     */
    public final void perform() {
        // With maxIndex 2 the sequence is 0, 1, 2, 0; minIndex is only ever set to 0.
        ++this.index;
        if (this.index > this.maxIndex) {
            this.index = this.minIndex;
        }
        this.applyIndex(this.index);
        // loadIcons reloads both strips and applies the index again, then refreshes the sprite
        // frames for the current focus state.
        this.loadIcons();
        // The listener is optional and is told the index only after the images are updated.
        if (this.valueListener != null) {
            this.valueListener.onValueChanged(this.index);
        }
    }
}
