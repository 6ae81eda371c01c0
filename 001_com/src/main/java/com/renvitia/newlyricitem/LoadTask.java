/*
 * Background job for MainScreen. It scans storage for songs, then builds the PlaylistMenu, adds it
 * to the screen and hides the wait icon. Scan failures are swallowed, so the menu is still
 * created.
 */
package com.renvitia.newlyricitem;

import java.util.Vector;

/**
 * 加载任务类
 * 负责异步扫描歌曲文件，避免阻塞UI线程
 * 实现Runnable接口，在后台线程中执行加载操作
 */
final class LoadTask implements Runnable {
    /** 主界面引用 */
    private MainScreen screen;
    
    /**
     * 构造函数
     * 
     * @param screen MainScreen实例引用
     */
    LoadTask(MainScreen screen) {
        this.screen = screen;
    }
    
    /**
     * 任务执行方法
     * 异步收集歌曲列表
     * 创建列表菜单并显示在界面上
     */
    public final void run() {
		// Empty default, so a failed scan still produces an empty menu.
		Vector structures = new Vector();
        try {

            // 异步执行主要的收集工作
            structures = MainScreen.collectLyrics(this.screen);
        } catch (Exception ignored) {
            
        }
        
        // 创建播放列表菜单并显示
        MainScreen.setMenu(this.screen, new PlaylistMenu(this.screen, structures));
        this.screen.addItem(MainScreen.getMenu(this.screen));
        
        // 隐藏加载图标
        MainScreen.getWaitIcon(this.screen).setEnabled(false);
    }
}
