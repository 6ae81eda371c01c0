/*
 * A help screen that stacks a header image, a background image at y 27, a return label at (167,
 * 295) and a HelpText component. When the primary action fires, it shows again the screen it was
 * given at construction.
 */
package com.renvitia.newlyricitem;

import unnamed.GameApp;
import unnamed.ImageBox;

/**
 * 帮助屏幕类
 * 显示帮助内容
 * 继承自BaseScreen
 */
public final class HelpScreen extends BaseScreen {
    /** 父屏幕引用 */
    private BaseScreen parent;
    
    /**
     * 构造函数
     * 初始化帮助屏幕，设置布局和加载内容
     * 
     * @param display GameApp实例
     * @param parentScreen 父屏幕引用，用于返回时使用
     */
    public HelpScreen(final GameApp display, BaseScreen parentScreen) {
        super(display);
        this.parent = parentScreen;
        // 添加背景图片
        this.addItem(new ImageBox(AppData.loadImage("/skin/helptop.png"), 0, 0));
        this.addItem(new ImageBox(AppData.loadImage("/skin/helpback.png"), 0, 27));
        this.addItem(new ImageBox(AppData.loadImage("/words/return.png"), 167, 295));
        
        // 添加帮助内容组件
        this.addItem(new HelpText(this));
    }
    
    /**
     * 处理主按钮事件（返回）
     * 返回到父屏幕
     * 
     * @return 总是返回true
     */
    protected final boolean onPrimary() {
        this.display.show(this.parent);
        return true;
    }
}
