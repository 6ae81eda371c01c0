/*
 * Options screen with a background, a return image and three menu buttons (help, about, quit) at
 * rows 60, 110 and 160, all sharing one focus highlight image. The primary action shows the parent
 * screen again, and the secondary action keeps the no-op from BaseScreen.
 */
package com.renvitia.newlyricitem;

import javax.microedition.lcdui.Image;

import unnamed.GameApp;
import unnamed.ImageBox;

/**
 * 更多选项屏幕类
 * 显示一组选项按钮
 * 继承自BaseScreen
 */
public final class MoreScreen extends BaseScreen {
    /** 父屏幕引用 */
    private BaseScreen parent;
    
    /**
     * 构造函数
     * 初始化选项屏幕，设置布局和功能按钮
     * 
     * @param display GameApp实例
     * @param parentScreen 父屏幕引用，用于返回时使用
     */
    public MoreScreen(final GameApp display, BaseScreen parentScreen) {
        super(display);
        // The parent is kept so onPrimary can return to the screen that opened this one.
        this.parent = parentScreen;
        // 添加背景图片
        this.addItem(new ImageBox(AppData.loadImage("/skin/more.png"), 0, 0));
        this.addItem(new ImageBox(AppData.loadImage("/skin/helpback.png"), 0, 27));
        this.addItem(new ImageBox(AppData.loadImage("/words/return.png"), 167, 295));
        
        // 加载按钮焦点图片
        Image focusImage = AppData.loadImage("/skin/menufocus.png");
        // 添加选项按钮
        this.addItem(new HelpButton(this, focusImage, "帮助", 60, this, display));
        this.addItem(new AboutButton(this, focusImage, "关于", 110, this, display));
        this.addItem(new QuitButton(this, focusImage, "退出", 160, this));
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
