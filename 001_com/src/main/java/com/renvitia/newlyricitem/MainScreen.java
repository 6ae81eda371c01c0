/*
 * Song-selection screen. The constructor lays out the background, the mark and submit images, the
 * page counter and the wait icon, then starts LoadTask to scan storage and TickTask to advance the
 * tick every 300 ms. collectLyrics runs on the loader thread. It gathers supported media and lyric
 * files from every file-system root, stores in matches the playlist items that the scan found, and
 * wraps each scanned song in a ListEntry with a flag for a same-named lyric file. onSecondary
 * toggles a mark in the menu, and onPrimary saves matches, hands it to the PlayerScreen and shows
 * that screen. The static accessors expose private fields to the task classes.
 */
package com.renvitia.newlyricitem;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Image;

import unnamed.GameApp;
import unnamed.ImageBox;
import unnamed.ImageLoader;

/**
 * 主界面类
 * 这是应用的主要界面，显示可播放的歌曲列表并处理用户交互
 * 继承自BaseScreen
 */
public final class MainScreen extends BaseScreen {
    /** 播放器控制界面 */
    private PlayerScreen controller;
    /** 歌曲列表菜单 */
    private PlaylistMenu data;
    /** 标记按钮图片 */
    private ImageBox markButton;
    /** 取消标记图片 */
    private Image unmarkImage;
    /** 标记图片 */
    private Image markImage;
    /** 动画计时器 */
    private int tick;
    /** 等待图标 */
    private ImageBox waitIcon;
    /** 页面计数器 */
    private PageCounter pageCounter;
    /** 同时存在于播放列表和扫描结果中的歌曲 */
	private Vector matches;
    /**
     * 构造函数
     * 初始化主界面，设置布局和加载资源
     * 
     * @param display GameApp实例
     * @param next 关联的播放器控制界面
     */
    public MainScreen(final GameApp display, PlayerScreen next) {
        // The super constructor sets the focus key codes and the event forwarder.
        super(display);
        // 设置播放器控制界面
        this.controller = next;
        
        // 加载按钮图片
        this.unmarkImage = AppData.loadImage("/words/nomark.png");
        this.markImage = AppData.loadImage("/words/mark.png");
        
        // 添加主要界面元素
        this.addItem(new ImageBox(AppData.loadImage("/skin/musicsel.png"), 0, 0));
        this.addItem(new ImageBox(AppData.loadImage("/skin/helpback.png"), 0, 27));
        
        // 添加操作按钮
        this.markButton = new ImageBox(this.unmarkImage, 0, 295);
        this.addItem(this.markButton);
        this.addItem(new ImageBox(AppData.loadImage("/words/submit.png"), 167, 295));
        
        // 添加页面计数器
        this.pageCounter = new PageCounter(this, 100, 296);
        this.addItem(this.pageCounter);
        
        // 添加等待图标
        this.waitIcon = new ImageBox(ImageLoader.load("/res/splash/wait.png"), 0, 60);
        // The wait icon stays visible until LoadTask disables it after building the menu.
        this.addItem(this.waitIcon);
        
        // 启动加载线程
        new Thread(new LoadTask(this)).start();
        // 启动动画线程
        new Thread(new TickTask(this, display)).start();
    }
    
    /**
     * 计算两个向量的交集
     * 找出在两个向量中都存在的元素，结果保存在matches字段中
     * 
     * @param vec1 第一个向量
     * @param vec2 第二个向量
     */
    private void retainCommon(Vector vec1, Vector vec2){
        // Keeps vec1's order, and each vec1 element is added once for every equal element of vec2.
        // For example, [a, b] with [b, b, c] gives [b, b].
        matches = new Vector();
        for (int i = 0; i < vec1.size(); i++) {
            for (int j = 0; j < vec2.size(); j++) {
                if (vec1.elementAt(i).equals(vec2.elementAt(j))) {
                	matches.addElement(vec1.elementAt(i));
                    }
                }
            }
        }
    
    /**
     * 检查歌词文件列表是否包含指定文件名
     * 比较文件名时忽略扩展名
     * 
     * @param lyricFiles 歌词文件列表
     * @param search 要查找的文件名
     * @return 如果找到匹配项返回true，否则返回false
     */
    private boolean containsLyric(Vector lyricFiles, Object search) {
        // Names are compared without their extension, so song.mp3 and song.lrc both reduce to
        // song. A name with no dot reduces to the empty string and matches any other name without
        // a dot.
        String searchName = this.stripExtension(search.toString());
        for (int i = 0; i < lyricFiles.size(); ++i) {
            String lyricName = this.stripExtension(lyricFiles.elementAt(i).toString());
            if (lyricName.equals(searchName)) return true;
        }
        return false;
    }
    
    /**
     * 扫描文件系统中的所有文件
     * 遍历所有文件系统根目录，把找到的文件交给过滤器
     * 
     * @param filter 文件过滤器
     */
    private static void scanFileRoots(FileListener filter) {
        Enumeration rootEnum = FileSystemRegistry.listRoots();
        while (rootEnum.hasMoreElements()) {
            Object root = rootEnum.nextElement();
            AppData.scanFiles("file:///" + root.toString(), filter);
        }
    }
    
    /**
     * 移除文件名的扩展名
     * 用于比较文件名时忽略扩展名
     * 
     * @param fileName 包含扩展名的文件名
     * @return 不包含扩展名的文件名，没有扩展名时返回空字符串
     */
    private static String stripExtension(String fileName) {
        int dotIndex = fileName.lastIndexOf('.');
        // lastIndexOf returns -1 when there is no dot, and that case yields the empty string.
        return dotIndex >= 0 ? fileName.substring(0, dotIndex) : "";
    }
    
    /**
     * 处理主按钮事件（提交）
     * 保存选中的歌曲，设置播放列表并跳转到播放界面
     * 
     * @return 总是返回true
     */
    protected final boolean onPrimary() {
        try {
            // Uses matches as filled by collectLyrics. It is null until LoadTask has run, and any
            // exception from saving, handing over or showing is swallowed.
            Vector marked = matches;
            AppData.saveLyricNames(marked);
            this.controller.setPlaylist(marked);
            this.display.show(this.controller);
        } catch (Exception ignored) {}
        return true;
    }
    
    /**
     * 处理副按钮事件（标记）
     * 处理用户标记/取消标记歌曲的操作
     * 
     * @return 总是返回true
     */
    protected final boolean onSecondary() {
        try {
            // data is null until LoadTask sets the menu. The exception from an earlier call is
            // swallowed, so the key then does nothing.
            data.toggleMark();
        } catch (Exception ignored) {
        }
        return true;
    }

    /**
     * These static accessors let LoadTask and TickTask read and write private state, taking the
     * screen as a parameter. They add no locking, so tick is updated from TickTask's thread
     * without synchronization.
     */
    static PageCounter getPageCounter(MainScreen screen) {
        return screen.pageCounter;
    }

    static int getTick(MainScreen screen) {
        return screen.tick;
    }

    static void setTick(MainScreen screen, int tick) {
        screen.tick = tick;
    }

    static ImageBox getMarkButton(MainScreen screen) {
        return screen.markButton;
    }

    static Image getUnmarkImage(MainScreen screen) {
        return screen.unmarkImage;
    }

    static Image getMarkImage(MainScreen screen) {
        return screen.markImage;
    }

    static Vector getMatches(MainScreen screen) {
        return screen.matches;
    }

    static PlaylistMenu getMenu(MainScreen screen) {
        return screen.data;
    }
    
    /**
     * 收集所有可用的歌曲
     * 扫描文件系统，记录每首歌曲是否有同名的歌词文件
     * 生成用于显示的歌曲列表
     * 
     * @param display MainScreen实例
     * @return 包含所有可用歌曲信息的向量
     */
    static Vector collectLyrics(MainScreen display) {
        // The player's current playlist is used only to compute matches.
        Vector mediaFiles = display.controller.getPlaylistItems();
        Vector lyricFiles = new Vector();
        // FileCollector compares file extensions against this list by exact string match.
        String[] supportedFormats = PlayerFactory.supportedExtensions();
        Vector songs = new Vector();
        
        // Blocks until every root has been walked. FileCollector fills lyricFiles and songs as it
        // goes.
        scanFileRoots(new FileCollector(display, lyricFiles, supportedFormats, songs));
        
        // 记录已在播放列表中的歌曲
        display.retainCommon(mediaFiles, songs);
        
        Vector songList = new Vector();
        for (int i = 0; i < songs.size(); ++i) {
            Object song = songs.elementAt(i);
            // containsLyric scans the whole lyric list again for each song.
            songList.addElement(new ListEntry(song, display.containsLyric(lyricFiles, song)));
        }
        return songList;
    }

    static void setMenu(MainScreen screen, PlaylistMenu menu) {
        screen.data = menu;
    }

    static ImageBox getWaitIcon(MainScreen screen) {
        return screen.waitIcon;
    }
}
