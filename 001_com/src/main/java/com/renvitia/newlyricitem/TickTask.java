/*
 * Endless loop that, every 300 ms, increments MainScreen's tick through its static accessors and
 * asks the GameApp to repaint. Exceptions, including an interrupted sleep, are ignored, so the
 * loop never stops.
 */
package com.renvitia.newlyricitem;

import unnamed.GameApp;

/**
 * 动画计时任务类
 * 负责处理界面动画效果，定期刷新
 * 实现Runnable接口，在后台线程中运行计时动画
 */
final class TickTask implements Runnable {
    /** 主界面引用 */
    private MainScreen screen;
    /** GameApp实例引用 */
    private final GameApp canvas;
    
    /**
     * 构造函数
     * 
     * @param screen MainScreen实例引用
     * @param canvas GameApp实例引用
     */
    TickTask(MainScreen screen, GameApp canvas) {
        this.screen = screen;
        this.canvas = canvas;
    }
    
    /**
     * 任务执行方法
     * 定期更新计时器并请求重绘，实现界面动画效果
     */
    public final void run() {
        while (true) {
            try {
                Thread.sleep(300L);
                MainScreen.setTick(this.screen, MainScreen.getTick(this.screen) + 1);
                this.canvas.repaint();
            } catch (Exception ignored) {
            }
        }
    }
}
