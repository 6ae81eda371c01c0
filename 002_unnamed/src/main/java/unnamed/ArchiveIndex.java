package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The icons of a style archive: icon "name" is the image base + name + ".png" in the jar,
 * a strip of square frames (one frame when the image is not a strip).
 */
public class ArchiveIndex {
    private String base;
    private Hashtable sprites = new Hashtable();

    public ArchiveIndex(String base) {
        this.base = base == null ? "/" : base;
    }

    /** Draws frame n of the named icon with its top-left corner at p. */
    public void drawSprite(String name, ShapeRenderer renderer, IntPoint p, int n) {
        if (name == null || name.length() == 0) {
            return;
        }
        Object cached = this.sprites.get(name);
        if (cached == null) {
            try {
                Image image = Image.createImage(this.base + name + ".png");
                int size = image.getHeight();
                if (size <= 0 || image.getWidth() % size != 0) {
                    size = image.getWidth();
                }
                Sprite sprite = new Sprite(image, size, image.getHeight());
                sprite.defineReferencePixel(0, 0);
                cached = sprite;
            } catch (Exception e) {
                cached = this.base;
            }
            this.sprites.put(name, cached);
        }
        if (!(cached instanceof Sprite)) {
            return;
        }
        Sprite sprite = (Sprite) cached;
        IntPoint top = new IntPoint(p.x, p.y + sprite.getHeight() / 2);
        renderer.drawSprite(sprite, top, n < sprite.getRawFrameCount() ? n : 0);
    }
}
