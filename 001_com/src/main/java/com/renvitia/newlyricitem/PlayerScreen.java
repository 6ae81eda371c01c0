/*
 * Main playback screen. It lays out skin images, a seek bar, song info, the playlist, the lyric
 * view, a no-file notice and a bar of seven control buttons, then starts a RefreshTask thread.
 * Button actions call into playSource, pausePlayback and resetPlayer, which share player,
 * currentSource and mediaTime to decide between resuming the current player and building a new
 * one. Each state change also sets which buttons may take focus. As PlayerListener, it picks what
 * plays after end of media from the play-mode button. Static accessors give the helper action
 * classes access to the private state.
 */
package com.renvitia.newlyricitem;

import java.util.Vector;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import unnamed.GameApp;
import unnamed.FocusHandler;

public final class PlayerScreen extends BaseScreen implements PlayerListener {
    private Thread worker;
    // 控制按钮组
    private ControlBar controlBar;
    /**
     * The item the current player was built for. playSource compares it by reference to choose
     * between resuming and rebuilding, and null forces a rebuild.
     */
    private Object currentSource;
    private IconButton lyricButton;
    private IconButton listButton;
    // 播放模式切换
    private CycleButton playModeButton;
    // 当前播放器
    private Player player;
    // 暂停时记录的播放位置
    private long mediaTime;
    // 控制组件
    private IconButton playButton;
    private IconButton pauseButton;
    private IconButton stopButton;
    private IconButton skinButton;
    // 播放列表
    private PlaylistView playlist;
    // 歌词显示组件
    private LyricItem lyricView;
    private SeekBar seekBar;
    // 控制条图标和歌词视图使用的图片偏移
    private OffsetImage controlsOffset;
    private OffsetImage lyricOffset;
    private SongInfoPanel songInfo;
    private NoFileSplashScreen noFileSplash;

    /**
     * Registers itself in AppData.playerScreen so MidletEX.pauseApp can reach it.
     */
    public PlayerScreen(GameApp app, Vector items) {
        super(app);
        AppData.playerScreen = this;
        addHandler(new FocusHandler(this));
        this.prevKeys = new int[]{-1};
        this.nextKeys = new int[]{-2};
        // Shared offset objects: controlsOffset goes to the seek bar and every control button, and
        // lyricOffset goes to the lyric view.
        controlsOffset = new OffsetImage(84, 295);
        lyricOffset = new OffsetImage(0, 295);
        // 添加全屏背景
        addItem(new SkinImageItem("/skin/playback.png", 0, 0));
        // 创建播放条
        seekBar = new SeekBar(controlsOffset, new ApplyAction(this), new SeekPauseAction(this));
        addItem(seekBar);
        // 创建歌曲信息框
        songInfo = new SongInfoPanel();
        addItem(songInfo);
        // 创建播放列表
        playlist = new PlaylistView(items, new ItemAction(this));
        playlist.setItems(AppData.getLyricNames());
        // 创建歌词视图
        lyricView = new LyricItem(lyricOffset, playlist);
        // songInfo is registered as the lyric view's listener.
        lyricView.setListener(songInfo);
        addItem(lyricView);
        // "更多"按钮
        addItem(new SkinImageItem("/words/more.png", 167, 295));
        // 创建无文件提示界面
        noFileSplash = new NoFileSplashScreen(0, 50, new CloseNoticeAction(this));
        addItem(noFileSplash);
        // 创建控制按钮组
        controlBar = new ControlBar();
        addItem(controlBar);
        // Buttons sit on row 258, 32 pixels apart from x = 10 to x = 202, and are added to
        // controlBar in that order.
        playButton = new IconButton("play", controlsOffset, 10, 258, new PlayAction(this));
        controlBar.addItem(playButton);
        pauseButton = new IconButton("pause", controlsOffset, 42, 258, new PauseAction(this));
        controlBar.addItem(pauseButton);
        stopButton = new IconButton("stop", controlsOffset, 74, 258, new StopAction(this));
        controlBar.addItem(stopButton);
        skinButton = new IconButton("skin", controlsOffset, 106, 258, new NextSkinAction(this));
        controlBar.addItem(skinButton);
        // 创建歌词模式开关
        lyricButton = new CycleButton("lyric", controlsOffset, 138, 258, 0, 1,
                new LyricSwitchListener(this));
        controlBar.addItem(lyricButton);
        // 创建播放列表按钮
        listButton = new IconButton("list", controlsOffset, 170, 258, new OpenListAction(this));
        controlBar.addItem(listButton);
        // 创建播放模式按钮
        playModeButton = new CycleButton("playmode", controlsOffset, 202, 258, 0, 3,
                null);
        // Created with the bounds 0 and 3 and no listener. playerUpdate reads getIndex directly
        // and acts only on 0, 1 and 2, so any other index stops after the current item.
        controlBar.addItem(playModeButton);
        // 更新控制组件状态
        updateControls();
        // 设置输入焦点
        requestFocus(controlBar);
        // 创建和启动工作者线程
        worker = new Thread(new RefreshTask(this));
        // Started only after every field is assigned, since RefreshTask is given this screen.
        worker.start();
    }

    /**
     * With an empty playlist, only the list and play-mode buttons stay focusable and focus moves
     * to the list button. Otherwise the idle play controls are restored.
     */
    private void updateControls() {
        // 播放列表为空时，只保留列表和播放模式按钮
        if (playlist.itemCount() == 0) {
            // 调整播放控制按钮的状态
            playButton.setFocusable(false);
            pauseButton.setFocusable(false);
            stopButton.setFocusable(false);
            listButton.setFocusable(true);
            playModeButton.setFocusable(true);
            // 隐藏无文件组件
            noFileSplash.setEnabled(false);
            noFileSplash.setFocusable(false);
            // 修改当前焦点
            requestFocus(controlBar);
            controlBar.requestFocus(listButton);
        } else {
            showPlayControls();
        }
    }

    public final Vector getPlaylistItems() {
        return playlist.getLyricLines();
    }

    /**
     * Called from MidletEX.pauseApp; does nothing when no player exists.
     */
    public final void onPause() {
        if (player != null) pausePlayback();
    }

    /**
     * Requires a non-null player. It saves the position and the playing item so that a later
     * playSource with that same item resumes there instead of building a new player.
     */
    protected final void pausePlayback() {
        // 记录当前播放位置
        this.mediaTime = player.getMediaTime();
        currentSource = playlist.getSelected();
        // 停止播放
        stopPlayer();
        // 修改状态
        playButton.setFocusable(true);
        pauseButton.setFocusable(false);
        stopButton.setFocusable(true);
        listButton.setFocusable(true);
        playModeButton.setFocusable(true);
        noFileSplash.setEnabled(false);
        noFileSplash.setFocusable(false);
        // After pausing, focus goes to play, which is focusable again.
        controlBar.requestFocus(playButton);
    }

    /**
     * A null source is ignored. A different item, compared by reference, closes any old player and
     * builds a new one. The same item resumes from mediaTime when it is positive, and if
     * setMediaTime fails, the seek bar and lyrics are reset instead. Example: pausing 30 seconds
     * in stores 30000000 microseconds, and playing that item again seeks back there.
     */
    protected final void playSource(Object source) {
        if (source == null)
            return;
        try {
            // 要播放的项和记录的播放项不同时重新创建播放器
            Object selectedItem = source;
            if (selectedItem != currentSource) {
                if (player != null) {
                    // 关闭Player
                    player.close();
                    player = null;
                }
                // The item's toString is used as the file URL, and this screen becomes the
                // player's listener.
                player = PlayerFactory.createPlayer(selectedItem.toString(), this);
            } else if (mediaTime > 0L) {
                try {
                    // 恢复原先的播放时间
                    player.setMediaTime(mediaTime);
                } catch (Exception ignored) {
                    resetLyrics();
                }
            }
            // 加载歌词
            lyricView.setLyric(selectedItem);
            // 更新界面状态
            playButton.setFocusable(false);
            pauseButton.setFocusable(true);
            stopButton.setFocusable(true);
            listButton.setFocusable(true);
            playModeButton.setFocusable(true);
            noFileSplash.setEnabled(false);
            noFileSplash.setFocusable(false);
            // Playing state: pause, stop, list and play mode are focusable. The saved position is
            // then cleared, and the item is recorded before start. Duration is read after start,
            // and the lyrics are synced to the player's current time.
            controlBar.requestFocus(pauseButton);
            // 重置暂停保存的位置
            mediaTime = 0L;
            // 记录播放项
            currentSource = selectedItem;
            // 先播放
            player.start();
            // 播放后，才能取得正确的时间
            seekBar.setDuration(player.getDuration());
            // 同步歌词
            syncLyrics();
        } catch (Exception ex) {
            // Any failure, such as an unsupported file from PlayerFactory, clears currentSource so
            // the next attempt rebuilds. It also makes play, pause and stop unfocusable and shows
            // the no-file notice with focus, passing it the previously focused item.
            currentSource = null;
            playButton.setFocusable(false);
            pauseButton.setFocusable(false);
            stopButton.setFocusable(false);
            // 显示无法播放的提示
            noFileSplash.setEnabled(true);
            noFileSplash.setFocusable(true);
            noFileSplash.setHandler(focused);
            requestFocus(noFileSplash);
        }
    }

    /**
     * An existing player is stopped and rewound but kept along with currentSource, so playing the
     * same item again reuses it from the start. Without a player, only currentSource is forgotten.
     * Either way the pause position is dropped, the idle controls return, and the seek bar and
     * lyrics go back to zero.
     */
    protected final void resetPlayer() {
        if (player != null) {
            // 停止播放器
            stopPlayer();
            try {
                // 重置到第一个位置
                player.setMediaTime(0L);
            } catch (Exception ignored) {
            }
        } else {
            // 清空当前的播放项缓存
            currentSource = null;
        }
        // 重置所有参数
        mediaTime = 0L;
        showPlayControls();
        resetLyrics();
    }

    /**
     * The caller must ensure player is non-null; errors from stop are ignored.
     */
    private void stopPlayer() {
        try {
            player.stop();
        } catch (Exception ignored) {
        }
    }

    /**
     * On end of media, the player is reset and currentSource cleared so the next playSource builds
     * a fresh player.
     */
    public final void playerUpdate(Player player, String event, Object info) {
        // 检测播放结束事件
        if (event == "endOfMedia") {
            // 重置播放器和歌词进度
            resetPlayer();
            // 播放器到结尾时可能已关闭（MicroEmulator关闭它），再播放时新建
            currentSource = null;
            // 找到下一项
            Object nextItem;
            // Modes are checked in turn. Mode 0 plays the entry after the playing one and stops at
            // the end of the list. Mode 1 does the same but wraps to the first entry. Mode 2
            // replays the playlist's playing item.
            if (playModeButton.getIndex() == 0 && (nextItem = playlist.nextItem()) != null)
                playSource(nextItem);
            // 如果是循环播放
            if (playModeButton.getIndex() == 1) {
                // 尝试播放下一项
                if ((nextItem = playlist.nextItem()) != null) {
                    playSource(nextItem);
                } else {
                    // 播放首项
                    if ((nextItem = playlist.firstItem()) != null) {
                        playSource(playlist.firstItem());
                    } else {
                        // With mode 1 and no first entry, the controls switch to the empty-list
                        // state.
                        updateControls();
                    }
                }
            }
            // 重复播放
            if (playModeButton.getIndex() == 2)
                playSource(playlist.getSelected());
            // 重绘界面
            display.repaint();
        }
    }

    /**
     * The primary key opens the more screen, which is given this screen; playback is not stopped.
     */
    protected final boolean onPrimary() {
        // 显示更多界面
        super.display.show(new MoreScreen(super.display, this));
        return true;
    }

    /**
     * Idle state: only play, list and play mode can take focus, the notice is hidden, and focus
     * goes to play.
     */
    private void showPlayControls() {
        playButton.setFocusable(true);
        pauseButton.setFocusable(false);
        stopButton.setFocusable(false);
        listButton.setFocusable(true);
        playModeButton.setFocusable(true);
        noFileSplash.setEnabled(false);
        noFileSplash.setFocusable(false);
        controlBar.requestFocus(playButton);
    }

    /**
     * Replaces the list and marks its first entry as the playing item, or null when empty. It then
     * chooses between the idle and empty-list control states.
     */
    public final void setPlaylist(Vector items) {
        playlist.setItems(items);
        playlist.setSelected(items.isEmpty() ? null : items.firstElement());
        // 更新播放组件显示状态，无文件 or 有文件
        updateControls();
    }

    /**
     * Reads the player's time once and gives the same value to both the lyric view and the seek
     * bar so they agree. It needs a non-null player.
     */
    private void syncLyrics() {
        long pos = player.getMediaTime();
        lyricView.seek(pos);
        // 调整滑动条的位置
        seekBar.seekTo(pos);
    }

    /**
     * Moves the seek bar to 0 and passes null to setLyric.
     */
    private void resetLyrics() {
        // 重置位置
        seekBar.seekTo(0L);
        // 重置歌词视图
        lyricView.setLyric(null);
    }

    /**
     * Static accessors let the package's action and listener classes read, write or call on a
     * given screen's private members.
     */
    static Player getPlayer(PlayerScreen screen) {
        return screen.player;
    }

    static SeekBar getSeekBar(PlayerScreen screen) {
        return screen.seekBar;
    }

    static void setMediaTime(PlayerScreen screen, long time) {
        screen.mediaTime = time;
    }

    static Object getCurrentSource(PlayerScreen screen) {
        return screen.currentSource;
    }

    static void showPlayControlsOf(PlayerScreen screen) {
        screen.showPlayControls();
    }

    static NoFileSplashScreen getNoFileSplash(PlayerScreen screen) {
        return screen.noFileSplash;
    }

    static PlaylistView getPlaylist(PlayerScreen screen) {
        return screen.playlist;
    }

    static LyricItem getLyricView(PlayerScreen screen) {
        return screen.lyricView;
    }

    static void syncLyricsOf(PlayerScreen screen) {
        screen.syncLyrics();
    }

    static SongInfoPanel getSongInfo(PlayerScreen screen) {
        return screen.songInfo;
    }
}
