/*
 * Display-only widget that loads the lyric file stored next to a media file into a LyricParser and
 * draws the current line plus the lines after it. loadLyricFile reads the whole .lrc file and
 * picks a decoder: the Utf8Decoder when it accepts the bytes, otherwise the Gb2312Decoder
 * registered by the static block. It then hands the decoded text to the parser. updatePosition
 * seeks the parser, and paint then asks it for the lines to draw.
 */
package com.renvitia.newlyricitem;

import java.io.DataInputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Font;

import unnamed.FontWrapper;
import unnamed.Painter;
import unnamed.ItemList;
import unnamed.TextWrapper;
import unnamed.Widget;

/**
 * 歌词显示视图类
 * 负责歌词的加载和滚动显示
 * 提供歌词同步显示功能
 */
public final class LyricView extends Widget {
    /** 歌词解析器 */
    private LyricParser lyricLines;
    /** X坐标 */
    private int x;
    /** Y坐标 */
    private int y;
    /** 显示宽度 */
    private int width;
    /** 字体 */
    private FontWrapper textFont;
    /** 已绘制的歌词行数 */
    private int drawnCount;
    /** 最大显示行数 */
    private int maxLines;
    /** 文本包装器 */
    private TextWrapper wrapper;
    static {
        // 设置默认解码器
        LyricDecoder.setDefaultDecoder(new Gb2312Decoder());
    }
    
    /**
     * 构造函数
     * 初始化歌词显示视图
     */
    public LyricView() {
        // The view is never enabled or focusable, so it only draws.
        this.setEnabled(false);
        this.setFocusable(false);
        this.textFont = new FontWrapper(Font.getDefaultFont());
        this.width = 200;
        this.x = 20;
        this.y = 64;
        this.maxLines = 6;
        this.lyricLines = new LyricParser();
        // The wrapper splits any lyric wider than 200 px into several rows when paint runs.
        this.wrapper = new TextWrapper(this.textFont, this.width, new char[]{}, new char[]{});
    }
    
    /**
     * 加载歌词文件
     * 根据文件URL去掉扩展名得到歌词文件路径并加载
     * 
     * @param fileUrl 文件URL
     */
    public final void loadLyricFile(Object fileUrl) {
        // The parser is cleared first, so a null URL, a URL without a dot or a missing file all
        // leave no lyrics, and hasLyrics returns false.
        this.lyricLines.clear();
        
        if (fileUrl == null) {
            return;
        }
        
        // 生成歌词文件路径
        String url = fileUrl.toString();
        // The last dot marks the extension. For example, song.mp3 becomes song.lrc; the new
        // extension is always lowercase .lrc.
        int dotIndex = url.lastIndexOf('.');
        if (dotIndex >= 0) {
            String lrcUrl = new StringBuffer(String.valueOf(url.substring(0, dotIndex))).append(".lrc").toString();
            try {
                FileConnection fc = (FileConnection) Connector.open(lrcUrl);
                if (fc.exists()) {
                    // The whole file is loaded into one buffer whose size comes from fileSize.
                    byte[] buffer = new byte[(int) fc.fileSize()];
                    DataInputStream dis = fc.openDataInputStream();
                    dis.read(buffer);
                    dis.close();
                    fc.close();
                    LyricDecoder decoder = LyricDecoder.detect(buffer);
                    this.lyricLines.parse(decoder.decode(buffer, 0, buffer.length));
                } else if (fc.isOpen()) {
                    // The connection is closed even when the lyric file is absent.
                    fc.close();
                }
            } catch (Exception ignored) {}
        }
    }
    
    /**
     * 更新歌词位置
     * 根据播放时间更新当前应该显示的歌词行
     * 
     * @param duration 播放时间（微秒）
     */
    public final void updatePosition(long duration) {
        // Player time is in microseconds, and dividing by 10000 gives hundredths of a second. For
        // example, 65,430,000 µs becomes 6543, that is 65.43 s, the precision of an LRC tag such
        // as [01:05.43].
        duration /= 10000L; // 转换为百分之一秒
        this.lyricLines.seek(duration);
    }
    
    /**
     * 绘制歌词
     * 绘制当前行和后续行歌词，当前行使用主要颜色突出显示
     * 
     * @param display 显示对象
     */
    public final void paint(Painter display) {
        // Draws at most maxLines rows, 30 px apart, starting at y=64. The current line comes first
        // in the primary color, then lineAt(0), lineAt(1) and so on in the secondary color. A
        // lyric that wraps uses several rows and is cut off once the count reaches maxLines.
        this.drawnCount = 0;
        int lyricIndex = 0;
        int savedColor = display.getColor();
        
        while (this.drawnCount < this.maxLines) {
            String lyricText;
            if (this.drawnCount == 0) {
                // 第一行（当前歌词）使用主要颜色
                display.setColor(AppData.getPrimaryColor());
                lyricText = this.lyricLines.currentLine();
            } else {
                // 后续行使用次要颜色
                display.setColor(AppData.getSecondaryColor());
                lyricText = this.lyricLines.lineAt(lyricIndex);
                ++lyricIndex;
            }
            
            // 包装并绘制文本
            ItemList wrappedLines = this.wrapper.wrapText(lyricText);
            for (int i = 0; i < wrappedLines.size() && this.drawnCount < this.maxLines; ++i) {
                display.drawString(wrappedLines.getItem(i), this.x, this.y + this.drawnCount * 30, 0);
                ++this.drawnCount;
            }
        }
        
        // Restores the color the caller had set.
        display.setColor(savedColor);
    }
    
    /**
     * 检查是否有歌词
     * 
     * @return 如果加载了歌词返回true，否则返回false
     */
    public final boolean hasLyrics() {
        return this.lyricLines.lineCount() != 0;
    }
    
    /**
     * 获取歌手（歌词标签ar）
     * 
     * @return 歌词解析器中的标签值
     */
    public final String getArtist() {
        // ar is the LRC ID tag for the artist.
        return this.lyricLines.getTag("ar");
    }
    
    /**
     * 获取专辑（歌词标签al）
     * 
     * @return 歌词解析器中的标签值
     */
    public final String getAlbum() {
        // al is the LRC ID tag for the album.
        return this.lyricLines.getTag("al");
    }
}
