/*
 * Widget that shows the current file name in a top row and, only while focused, a background bar
 * with album and artist rows. setSong stores the texts and resets scrolling. On each scrollText
 * call, every row's index is clamped against its text by AppData.clampIndex, AppData.trimText
 * produces the text shown for the row's width, and the clamped index plus one is stored. setActive
 * resets the scroll positions, and change events reload the background image.
 */
package com.renvitia.newlyricitem;

import javax.microedition.lcdui.Image;

import unnamed.ChangeHandler;
import unnamed.FocusHandler;
import unnamed.FocusListener;
import unnamed.ImageBox;
import unnamed.Label;
import unnamed.Listener;
import unnamed.Painter;
import unnamed.Widget;

/**
 * 歌曲信息面板类
 * 这个类负责显示当前播放歌曲的文件名和另外两行信息
 * 支持滚动显示长文本
 */
public final class SongInfoPanel extends Widget implements FocusListener, Listener {
    /** 歌曲标题文本框 */
    private Label textEntry;
    /** 当前歌曲名称 */
    private String fileName;
    /** 信息栏背景图片 */
    private Image infoBar;
    /** 信息栏精灵图片 */
    private ImageBox infoBarSprite;
    /** 当前行索引（用于滚动显示） */
    private int lineIndex;
    /** 第一行信息文本框 */
    private Label albumEntry;
    /** 第二行信息文本框 */
    private Label artistEntry;
    /** 第一行信息标签 */
    private Label albumLabel;
    /** 第二行信息标签 */
    private Label artistLabel;
    /** 第二行信息文本 */
    private String artist;
    /** 第一行信息文本 */
    private String album;
    /** 第一行文本的滚动位置 */
    private int albumIndex;
    /** 第二行文本的滚动位置 */
    private int artistIndex;
    
    /**
     * 构造函数
     * 初始化歌曲信息面板，设置各个文本框的初始位置和样式
     */
    public SongInfoPanel() {
        // The title, album and artist rows sit at y 30, 63 and 93, all in white.
        this.textEntry = new Label("", 12, 30, 255, 255, 255);// 歌曲标题文本框
        this.albumLabel = new Label("专辑：", 10, 63, 255, 255, 255);// 第一行标签
        this.artistLabel = new Label("歌手：", 10, 93, 255, 255, 255);// 第二行标签
        // 根据标签宽度计算文本框的位置
        this.albumEntry = new Label("", 10 + this.albumLabel.getWidth(), 63, 255, 255, 255);
        this.artistEntry = new Label("", 10 + this.artistLabel.getWidth(), 93, 255, 255, 255);
        this.infoBarSprite = new ImageBox(0, 20);// 信息栏精灵
        // 初始化并应用背景
        this.applySkin();
        this.addHandler(new FocusHandler(this));// 添加焦点处理器
        this.addHandler(new ChangeHandler(this));
    }
    
    /**
     * 应用当前主题背景
     * 加载并设置信息栏的背景图片
     */
    private void applySkin() {
        // 加载信息栏背景
        this.infoBar = AppData.loadImage("/skin/skinch2_2.png");
        this.infoBarSprite.setImage(this.infoBar);
    }
    
    /**
     * 设置当前歌曲信息
     * 更新显示的歌曲标题和两行附加信息
     * 
     * @param url 歌曲URL对象，从中提取文件名
     * @param artist 第二行显示的文本
     * @param album 第一行显示的文本
     */
    public final void setSong(Object url, String artist, String album) {
        // A null URL blanks all three labels at once instead of waiting for the next scrollText
        // call.
        if (url == null) {
            this.textEntry.setText("");
            this.albumEntry.setText("");
            this.artistEntry.setText("");
            this.fileName = "";
            this.artist = this.album = null;
            return;
        }
        
        // 从URL中提取文件名
        this.fileName = AppData.getFileName(url.toString());
        this.artist = artist;
        this.album = album;
        
        // 重置所有滚动索引
        this.resetScroll();
    }
    
    /**
     * 重置所有滚动索引
     * 将所有文本的滚动位置重置为0
     */
    private void resetScroll() {
        this.lineIndex = 0;
        this.albumIndex = 0;
        this.artistIndex = 0;
    }
    
    /**
     * 更新滚动文本
     * 负责更新所有文本框的滚动状态
     */
    public final void scrollText() {
        // The title row gets 220 px. The album and artist rows get 220 minus their caption width,
        // so caption and value together fit in 220 px.
        this.lineIndex = scrollLine(this.fileName, this.textEntry, this.lineIndex, 220);
        this.albumIndex = scrollLine(this.album, this.albumEntry, this.albumIndex, 220 - this.albumLabel.getWidth());
        this.artistIndex = scrollLine(this.artist, this.artistEntry, this.artistIndex, 220 - this.artistLabel.getWidth());
    }
    
    /**
     * 滚动文本显示
     * 实现文本的滚动效果，根据指定宽度动态截取显示内容
     * 
     * @param text 要滚动的完整文本
     * @param entry 显示滚动文本的文本框对象
     * @param scrollIndex 当前滚动索引
     * @param checkWidth 检查宽度，用于计算适合显示的文本长度
     * @return 下次滚动的索引位置
     */
    private static int scrollLine(String text, Label entry, int scrollIndex, int checkWidth) {
        // A null text or the empty literal blanks the label and restarts that row at 0.
        if (text != null && text != "") {
            int visibleLength = AppData.clampIndex(scrollIndex, text);
            entry.setText(AppData.trimText(text, visibleLength, checkWidth));
            // The index grows by one on each call; any wrap back to the start depends on
            // AppData.clampIndex.
            return visibleLength + 1;
        }
        
        entry.setText("");
        return 0;
    }
    
    /**
     * 绘制组件
     * 绘制所有子组件到图形上下文
     * 
     * @param display 显示对象
     */
    public final void paint(Painter display) {
        // The album and artist rows and their background appear only while focused; the title row
        // is always drawn.
        if (this.hasFocus()) {
            this.infoBarSprite.paint(display);
            this.albumLabel.paint(display);
            this.artistLabel.paint(display);
            this.albumEntry.paint(display);
            this.artistEntry.paint(display);
        }
        this.textEntry.paint(display);
    }
    
    /**
     * 处理属性变化
     * 实现Listener接口的方法，变化时重新加载背景
     * 
     * @param key 属性键
     */
    public final void onChange(Object key) {
        // The background image is reloaded from storage on every change event.
        this.applySkin();
    }
    
    /**
     * 设置活动状态
     * 重置滚动状态
     * 
     * @param active 是否激活
     */
    public final void setActive(boolean active) {
        // Any call, active or not, restarts all three rows from position 0.
        this.resetScroll();
    }
}
