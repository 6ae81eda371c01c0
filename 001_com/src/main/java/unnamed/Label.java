/*
 * Draws its text at a fixed point in one packed colour, and measures that text in the device's
 * default font.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * A line of text in one colour; it takes no input.
 */
public class Label extends BaseScreen {

    protected String content;
    private int x;
    private int y;
    private int color;

    public Label(String text, int x, int y, int r, int g, int b) {
        content = text;
        this.x = x;
        this.y = y;
        // Packs the channels as 0xRRGGBB, with each channel in 0 to 255; for example, r=255,
        // g=128, b=0 gives 0xFF8000.
        color = (r << 16) | (g << 8) | b;
    }

    public void setText(String text) {
        content = text;
    }

    public final int getWidth() {
        return Font.getDefaultFont().stringWidth(content);
    }

    public final void paint(Painter g) {
        g.setColor(color);
        g.drawString(content, x, y, 0);
    }
}
