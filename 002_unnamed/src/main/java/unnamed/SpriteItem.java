/*
 * Image item that slices its image into three equal-width frames with a Sprite and paints only the
 * frame chosen by setFrame. That frame is centred vertically and placed left, centre or right for
 * alignment 4, 1 or any other value. The image width must be a multiple of three, because Sprite
 * rejects other frame widths.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class SpriteItem extends ImageItem {

    private Sprite sprite;

    private byte frame = 0;

    // The image holds three frames side by side.
    private void createSprite() {
        this.sprite = new Sprite(this.image, this.image.getWidth() / 3, this.image.getHeight());
        this.sprite.setFrameSequence(new int[]{0, 1, 2});
        this.sprite.setRefPixelPosition(0, 0);
        this.sprite.setVisible(true);
    }

    public void setImage(Image image) {
        this.image = image;
        createSprite();
        // Bounds are reset because the measured size comes from the sprite.
        resetBounds();
        repaint();
    }

    public void loadImage(String url) throws IOException {
        super.loadImage(url);
        createSprite();
        resetBounds();
    }

    protected void onActivated() {
        // Sprite.paint draws nothing while the sprite is invisible, so a deactivated item shows
        // blank.
        if (this.sprite != null) this.sprite.setVisible(true);
        super.onActivated();
    }

    protected void onDeactivated() {
        if (this.sprite != null) this.sprite.setVisible(false);
        super.onDeactivated();
    }

    protected int[] measureContent(Theme theme, int contentWidth, int contentHeight) {
        if (this.sprite == null) {
            // Without an image, the item measures 5 by 5 and paints a 5-wide outline.
            return new int[]{5, 5};
        }
        return new int[]{this.sprite.getWidth(), this.sprite.getHeight()};
    }

    protected void paintContent(Graphics g, Theme theme, int width, int height, boolean selected) {
        if (this.sprite != null) {
            int anchor = getAlignment();
            int anchor2 = anchor | 16;
            int y = (height - this.sprite.getHeight()) / 2;
            int x = 0;
            if (anchor == 4) {
                x = 0;
            } else if (anchor == 1) {
                // A width of 120 and a 30-wide frame give x 45.
                x = (width / 2) - (this.sprite.getWidth() / 2);
            } else {
                x = width - this.sprite.getWidth();
            }
            // The frame is applied on each paint, so setFrame shows only after a repaint, and its
            // value must be 0 to 2.
            this.sprite.setFrame(this.frame);
            this.sprite.setPosition(x, y);
            this.sprite.paint(g);
            return;
        }
        g.drawRect(0, 0, 5, height);
    }

    public void setFrame(byte frame) {
        this.frame = frame;
    }
}
