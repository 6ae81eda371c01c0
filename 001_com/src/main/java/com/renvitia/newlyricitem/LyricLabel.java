package com.renvitia.newlyricitem;

import unnamed.Label;

/**
 * 歌词标签类
 * 这是一个用于显示单行文本的标签
 * 只显示能放进最大宽度的第一行
 */
public final class LyricLabel extends Label {
    /** 滚动位置索引 */
    private int scrollPos;
    /** 完整的文本 */
    private String text;
    /** 最大宽度 */
    private int maxWidth = 100;
    
    /**
     * 构造函数
     * 初始化标签，位置固定为(135,2)
     * 
     * @param text 初始文本
     * @param unused1 未使用的参数
     * @param unused2 未使用的参数
     * @param unused3 未使用的参数
     * @param unused4 未使用的参数
     * @param unused5 未使用的参数
     * @param unused6 未使用的参数
     */
    public LyricLabel(String text, int unused1, int unused2, int unused3,
                     int unused4, int unused5, int unused6) {
        // 调用父类构造函数，初始位置(135,2)
        super(text, 135, 2, 255, 255, 255);
        this.setText(text);
    }
    
    /**
     * 设置文本内容
     * 重置滚动位置，显示换行后的第一行
     * 
     * @param text 新的文本内容
     */
    public final void setText(String text) {
        this.text = text;
        this.scrollPos = 0;
        
        // 设置要显示的文本内容
        this.content = AppData.wrapText(this.text, 0, this.maxWidth, Styles.defaultFont).elementAt(0).toString();
    }
}
