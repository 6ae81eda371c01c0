/*
 * A shared default font and three rectangles in the {left, top, right, bottom} form that
 * PlaylistView passes to AppData.isInside. Together they split the strip from y 280 to 320 into
 * three 80-pixel-wide areas.
 */
package com.renvitia.newlyricitem;

import javax.microedition.lcdui.Font;

/**
 * 播放器的样式常量定义
 */
public final class Styles {
    public static final Font defaultFont = Font.getDefaultFont();
    public static final int[] leftSoftKeyArea = {0, 280, 79, 320};
    public static final int[] middleArea = {80, 280, 159, 320};
    public static final int[] rightSoftKeyArea = {160, 280, 239, 320};
}
