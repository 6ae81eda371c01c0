/*
 * Supplies the fonts, colors, sizes and soft-key labels that screens draw with, and paints
 * backgrounds, scroll bars and gradients. paintScrollBar uses fillStrip for the track and
 * paintThumb, which calls paintGradient, for the handle; subclasses can replace those two
 * protected steps. All fonts are built from the device's default face at construction.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Theme {

    public static final int[] gradientColors = new int[] { 1729950, 542842 };
    public static final int[] scrollColors = new int[] { 6186608, 7305346 };
    private final Font smallFont;
    private final Font labelFont;
    private final Font emphasisFont;
    private final Font bodyFont;
    private final Font titleFont;
    private final Font headingFont;

    // 粗体, 默认字号
    private final Font largeFont;

    // 创建字体
    public Theme() {
        final Font system = Font.getDefaultFont();
        final int face = system.getFace();
        final int defaultSize = system.getSize();

        // size=8 新字体
        this.smallFont = Font.getFont(face, 0, 8);
        // Style 1 is Font.STYLE_BOLD and size 8 is Font.SIZE_SMALL, so the emphasis, label, title
        // and heading fonts are all the same bold small font.
        this.emphasisFont = Font.getFont(face, 1, 8);
        this.labelFont = Font.getFont(face, 1, 8);
        // 默认字号
        this.bodyFont = Font.getFont(face, 0, defaultSize);
        this.titleFont = Font.getFont(face, 1, 8);
        // size=8
        this.headingFont = Font.getFont(face, 1, 8);
        // 粗体, 默认字号
        this.largeFont = Font.getFont(face, 1, defaultSize);
    }

    public Font getSmallFont() {
        return this.smallFont;
    }

    public Font getEmphasisFont() {
        return this.emphasisFont;
    }

    public Font getLabelFont() {
        return this.labelFont;
    }

    public Font getHeadingFont() {
        return this.headingFont;
    }

    public int getPanelColor() {
        return 16777215;
    }

    public int getTextColor() {
        return 16777215;
    }

    public int getShadowColor() {
        return 5723991;
    }

    public int getBackgroundColor() {
        return 16777215;
    }

    public int getFocusColor() {
        return 33023;
    }

    public int getAccentColor() {
        return 2239032;
    }

    public String getConfirmText() {
        return "确定";
    }

    public String getCancelText() {
        return "取消";
    }

    public int getHeaderColor() {
        return 2434341;
    }

    public int getBlackColor() {
        return 0;
    }

    public int getHalfAlpha() {
        return 128;
    }

    public int getSelectionColor() {
        return 33023;
    }

    public int getDividerColor() {
        return 3026478;
    }

    public int getProgressColor() {
        return 7637668;
    }

    public int getScrollColor() {
        return 10140094;
    }

    public int getRowHeight() {
        return 24;
    }

    public int getItemHeight() {
        return 27;
    }

    public int getScrollBarWidth() {
        return 10;
    }

    /**
     * Fills only the current clip rectangle, so a partial repaint touches no pixels outside it.
     */
    public void paintBackground(final Graphics g) {
        final int bgColor = this.getBackgroundColor();
        final int clipX = g.getClipX();
        final int clipY = g.getClipY();
        final int clipW = g.getClipWidth();
        final int clipH = g.getClipHeight();
        g.setColor(bgColor);
        g.fillRect(clipX, clipY, clipW, clipH);
    }

    public void paintScrollBar(final Graphics g, final int x, final int y, final int width, final int height,
            final int scrollY, final int totalHeight) {
        // 滚动条的宽度
        final int scrollW = this.getScrollBarWidth();
        // 起始坐标
        final int scrollX = x + width - scrollW;

        // 填充rgb
        this.fillStrip(g, scrollX, y, scrollW, height);

        // A single ARGB pixel drawn with scan length 0 repeats for every row, giving
        // one-pixel-wide edge lines the height of the track, alpha-blended because processAlpha is
        // true.
        final int[] rgb = new int[] { 855638015 };
        // 左右两侧描边
        g.drawRGB(rgb, 0, 0, scrollX, y, 1, height, true);
        g.drawRGB(rgb, 0, 0, scrollX + scrollW - 1, y, 1, height, true);

        // 滚动条手柄的高度
        final int dragHandeH = Math.max((int) TrigMath.round((double) ((double) height / totalHeight) * height),
                2 * scrollW);
        // The handle is proportional to the visible share but at least twice the bar width: height
        // 200 of 800 gives 50, and of 4000 gives 20. The halves cancel in the next step, so with
        // scrollY 300, totalHeight 800 and height 200 the handle starts at y + round(0.5 * 150) =
        // y + 75.
        final int halfArrow = dragHandeH / 2;
        // scrollerY 为手柄起点
        final int scrollerY = y + halfArrow
                + (int) TrigMath.round(((double) scrollY / (double) (totalHeight - height) * (height - 2 * halfArrow)))
                - halfArrow;

        // 绘制手柄
        this.paintThumb(g, scrollX, scrollerY, scrollW, dragHandeH);
    }

    protected void fillStrip(final Graphics g, final int x, final int y, final int width, final int height) {
        // One row of width pixels is repeated for all height rows because scan length is 0, and
        // processAlpha lets the constant's alpha blend with what is already drawn.
        final int[] rgb = new int[width];

        for (int i = 0; i < rgb.length; ++i) {
            rgb[i] = 285212671;
        }

        g.drawRGB(rgb, 0, 0, x, y, width, height, true);
    }

    protected void paintThumb(final Graphics g, final int x, final int y, final int width, final int height) {
        // 自定义填充手柄
        paintGradient(g, x, y, width, height, false, scrollColors[0], scrollColors[1], 0.8);
    }

    public static void paintGradient(final Graphics g, final int x, final int y, final int width, final int height,
            final boolean vertical, final int startColor, final int endColor, final double location) {
        final int startR = (startColor & 0xFF0000) >> 16;
        final int startG = (startColor & 0xFF00) >> 8;
        final int startB = startColor & 0xFF;
        final int endR = (endColor & 0xFF0000) >> 16;
        final int endG = (endColor & 0xFF00) >> 8;
        final int endB = endColor & 0xFF;

        // 绘制长度
        final int length = vertical ? height : width;

        for (int i = 0; i < length; ++i) {
            // ratio = |location - i/length|
            final double ratio = Math.abs(location - (double) i / length);
            final double depth = 1.0 - ratio;

            g.setColor((int) (startR * ratio + endR * depth), (int) (startG * ratio + endG * depth),
                    (int) (startB * ratio + endB * depth));

            if (vertical) {
                g.drawLine(x, y + i, x + width, y + i);
            } else {
                g.drawLine(x + i, y, x + i, y + height);
            }
        }
    }

    public Font getTitleFont() {
        return this.titleFont;
    }

    public Font getBodyFont() {
        return this.bodyFont;
    }
}
