/*
 * Fills a rectangle with one translucent color through drawRGB.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class GraphicsUtils {
    public GraphicsUtils() {
    }

    public static void fillRectArgb(Graphics g, int x, int y, int width, int height, int argb, int alpha) {
        int[] rgbData = new int[width];
        // 16777216 is 2^24, so alpha lands in the top byte; argb should hold only the low 24 color
        // bits.
        int color = 16777216 * alpha + argb;
        int index = 0;

        for(int count = rgbData.length; index < count; ++index) {
            rgbData[index] = color;
        }

        // Scanlength 0 makes every one of the height rows reread the same width pixels.
        g.drawRGB(rgbData, 0, 0, x, y, width, height, true);
        rgbData = null;
    }
}
