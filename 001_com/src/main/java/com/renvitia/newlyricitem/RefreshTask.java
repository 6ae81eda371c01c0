/*
 * Endless loop for PlayerScreen that runs every 300 ms. While the player is started, it syncs the
 * lyrics and pauses playback if the display is no longer shown. It then advances the scrolling of
 * the song info and the playlist and repaints. Every exception is swallowed, so the loop never
 * ends.
 */
package com.renvitia.newlyricitem;

import javax.microedition.media.Player;

/**
 * 界面刷新和监控任务
 * 负责定期更新界面和监控播放状态
 */
final class RefreshTask implements Runnable {
    /** 播放器控制界面引用 */
    private PlayerScreen controller;
    
    /**
     * 构造函数
     * 
     * @param controller 播放器控制界面
     */
    RefreshTask(PlayerScreen controller) {
        this.controller = controller;
    }
    
    /**
     * 任务执行方法
     * 每300ms执行一次刷新和监控操作
     */
    public final void run() {
        while (true) {
            try {
                Thread.sleep(300L);
                
                // 播放器正在播放时同步播放进度
                if (PlayerScreen.getPlayer(controller) != null && 
                    PlayerScreen.getPlayer(controller).getState() == Player.STARTED) {
                    PlayerScreen.syncLyricsOf(controller);
                    
                    // 界面不可见时的处理
                    if (!controller.display.isShown()) {
                        // A started player is paused as soon as the display is hidden, rather than
                        // playing on behind another screen.
                        controller.pausePlayback();
                    }
                }
                
                // 刷新界面组件
                PlayerScreen.getSongInfo(controller).scrollText();
                PlayerScreen.getPlaylist(controller).advanceScroll();
                
                // 重绘整个界面
                controller.display.repaint();
            } catch (Exception e) {
                // 忽略所有异常，保持线程运行
            }
        }
    }
}
