/*
 * Startup screen that shows the splash image through a ControlItem and starts DelayedStart on a
 * new thread. pushMainScreen replaces it with a PlayerScreen that starts with an empty playlist.
 */
package com.renvitia.newlyricitem;

import java.util.Vector;

import unnamed.GameApp;
import unnamed.ImageLoader;

/**
 * 启动画面类
 * 这是应用启动时显示的初始界面
 * 继承自BaseScreen，显示启动图像
 */
public final class SplashScreen extends BaseScreen {
    /**
     * 构造函数
     * 初始化启动画面，设置控制项和延迟启动任务
     * 
     * @param display GameApp实例
     */
    public SplashScreen(GameApp display){
        super(display);
        this.addItem(new ControlItem(this,ImageLoader.load("/res/splash/splash.png")));
        new Thread(new DelayedStart(this)).start();
    }
    
    /**
     * 推送播放界面
     * 创建并显示播放界面
     * 
     * @param screen 启动画面实例
     */
    static void pushMainScreen(SplashScreen screen) {
        screen.display.show(new PlayerScreen(screen.display, new Vector()));
    }
}
