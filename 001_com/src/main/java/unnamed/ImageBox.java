/*
 * Draws an optional image at a movable position with anchor 0. The two-int constructor leaves the
 * image null, and paint draws nothing until setImage supplies one.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class ImageBox extends BaseScreen {

    public ImageBox(Image image, int x, int y) {
        this(x, y);
        this.image = image;
    }

    public ImageBox(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void setImage(Image image) {
        this.image = image;
    }

    public final void paint(Painter g) {
        if (image != null) {
            g.drawImage(image, x, y, 0);
        }
    }

    public final void setX(int x) {
        this.x = x;
    }

    public final void setY(int y) {
        this.y = y;
    }

    private Image image;
    private int x;
    private int y;
}
