package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws on the screen during one paint. An image that could not be loaded
 * (null) is left out.
 */
public final class Painter {

    private Graphics g;

    public Painter(Graphics g) {
        this.g = g;
    }

    public final void drawImage(Image image, int x, int y, int anchor) {
        if (image != null) {
            g.drawImage(image, x, y, anchor);
        }
    }

    public final void drawString(String text, int x, int y, int anchor) {
        g.drawString(text, x, y, anchor);
    }

    public final void setColor(int color) {
        g.setColor(color);
    }

    public final int getColor() {
        return g.getColor();
    }
}
