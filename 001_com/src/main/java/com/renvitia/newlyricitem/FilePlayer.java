/*
 * Player that opens a media file through a FileConnection, creates the real Player from the file's
 * input stream and forwards most calls to it. State is tracked in this wrapper: realize, prefetch,
 * start, stop and close set the field that getState returns. Changes inside the wrapped player,
 * such as reaching the end of media, are not reflected in that state. The time base is also held
 * locally and is not handed to the wrapped player. close releases both the player and the
 * connection.
 */
package com.renvitia.newlyricitem;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.TimeBase;

/**
 * 文件播放器类
 * 从文件URL创建播放器，并把所有调用转发给底层播放器
 */

public final class FilePlayer implements Player {

    /** 底层播放器实例 */
    private Player player;

    /** 媒体文件的连接，关闭播放器时关闭 */
    private FileConnection fc;

    /** 播放器状态，由本类记录（MicroEmulator的播放器总是报告0） */
    private int state = Player.UNREALIZED;

    /** 时间基准，默认为系统时钟（微秒） */
    private TimeBase timeBase = new TimeBase() {
        // System time in milliseconds is scaled to microseconds, the unit that MMAPI TimeBase
        // values use.
        public long getTime() {
            return System.currentTimeMillis() * 1000L;
        }
    };

    /**
     * 构造文件播放器
     *
     * @param fileUrl 指向媒体文件的URL
     * @param mimeType 媒体的MIME类型
     * @throws Exception 如果文件不存在或播放器创建失败
     */
    public FilePlayer(String fileUrl, String mimeType) throws Exception {
        // The file is opened read-only. The connection is kept in fc so that close can release it
        // after the player.
        fc = (FileConnection) Connector.open(fileUrl, Connector.READ);

        // 检查文件是否存在
        if (!fc.exists()) {
            // The connection is closed before throwing, so a missing file leaves no connection
            // open.
            fc.close();
            throw new Exception("文件不存在！");
        }

        // Any failure while opening the stream or creating the player closes the connection. It is
        // then rethrown as a plain Exception with an empty message, so the original cause is not
        // kept.
        try {
            // 先打开并关闭一次输入流
            InputStream is = fc.openInputStream();
            is.close();

            // 重新打开输入流
            is = fc.openInputStream();

            // 尝试reset()，失败时忽略
            try {
                // reset may not be supported by this stream. Its exception is ignored, and the
                // player is created from the stream as it stands.
                is.reset();
            } catch (Exception e) { /* 忽略 */ }

            // 创建底层播放器
            player = Manager.createPlayer(is, mimeType);
        } catch (Exception e) {
            fc.close();
            throw new Exception("");
        }
    }

    /**
     * 添加播放器监听器
     *
     * @param playerListener 要添加的监听器
     */
    public final void addPlayerListener(PlayerListener playerListener) {
        player.addPlayerListener(playerListener);
    }

    /**
     * 关闭播放器并释放资源
     */
    public final void close() {
        // The wrapped player is closed first, then the connection. A failure while closing the
        // connection is ignored, so the state still ends as CLOSED.
        player.close();
        state = Player.CLOSED;
        try {
            fc.close();
        } catch (Exception e) { /* 忽略 */ }
    }

    /**
     * 释放播放器资源
     */
    public final void deallocate() {
        player.deallocate();
    }

    /**
     * 获取媒体内容类型
     *
     * @return 媒体的MIME类型
     */
    public final String getContentType() {
        return player.getContentType();
    }

    /**
     * 获取媒体持续时间
     *
     * @return 媒体持续时间（微秒）
     */
    public final long getDuration() {
        return player.getDuration();
    }

    /**
     * 获取当前媒体时间
     *
     * @return 当前播放时间（微秒）
     */
    public final long getMediaTime() {
        return player.getMediaTime();
    }

    /**
     * 获取控制权
     *
     * @param controlType 控制类型
     * @return 指定类型的控制对象
     */
    public final Control getControl(String controlType) {
        return player.getControl(controlType);
    }

    /**
     * 获取播放器支持的所有控制对象
     *
     * @return 控制对象数组
     */
    public final Control[] getControls() {
        return player.getControls();
    }

    /**
     * 获取播放器状态
     *
     * @return 播放器状态（Player.REALIZED, Player.STARTED等）
     */
    public final int getState() {
        // Returns the locally tracked state. It starts at UNREALIZED and only changes in this
        // class's lifecycle methods.
        return state;
    }

    /**
     * 获取时间基准
     *
     * @return 时间基准对象
     */
    public final TimeBase getTimeBase() {
        return timeBase;
    }

    /**
     * 预取播放器资源
     */
    public final void prefetch() throws MediaException {
        player.prefetch();
        // The state is set only after the wrapped call returns, so a MediaException leaves the
        // previous state in place.
        state = Player.PREFETCHED;
    }

    /**
     * 实现播放器
     */
    public final void realize() throws MediaException {
        player.realize();
        state = Player.REALIZED;
    }

    /**
     * 移除播放器监听器
     *
     * @param playerListener 要移除的监听器
     */
    public final void removePlayerListener(PlayerListener playerListener) {
        player.removePlayerListener(playerListener);
    }

    /**
     * 设置循环次数
     *
     * @param count 循环次数
     */
    public final void setLoopCount(int count) {
        player.setLoopCount(count);
    }

    /**
     * 设置媒体时间
     *
     * @param now 要设置的时间（微秒）
     * @return 实际设置的时间
     */
    public final long setMediaTime(long now) throws MediaException {
        return player.setMediaTime(now);
    }

    /**
     * 设置时间基准
     *
     * @param master 新的时间基准
     */
    public final void setTimeBase(TimeBase master) {
        // Only replaces the time base returned by getTimeBase.
        timeBase = master;
    }

    /**
     * 开始播放
     */
    public final void start() throws MediaException {
        player.start();
        state = Player.STARTED;
    }

    /**
     * 停止播放
     */
    public final void stop() throws MediaException {
        player.stop();
        // After stop, the state goes back to PREFETCHED, which matches the MMAPI rule for a
        // stopped player.
        state = Player.PREFETCHED;
    }
}
