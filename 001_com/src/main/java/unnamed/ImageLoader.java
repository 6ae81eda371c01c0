package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ImageLoader {

    /**
     * @return The image at a resource path, or null if it cannot be read.
     */
    public static Image load(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return A part of an image (null for no image).
     */
    public static Image crop(Image image, int x, int y, int width, int height) {
        if (image == null) {
            return null;
        }
        return Image.createImage(image, x, y, width, height, Sprite.TRANS_NONE);
    }

    public static boolean contains(int value, int[] values) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return The values of the arrays, one after the other.
     */
    public static int[] concat(int[][] arrays) {
        int length = 0;
        for (int i = 0; i < arrays.length; i++) {
            length += arrays[i].length;
        }
        int[] result = new int[length];
        int at = 0;
        for (int i = 0; i < arrays.length; i++) {
            System.arraycopy(arrays[i], 0, result, at, arrays[i].length);
            at += arrays[i].length;
        }
        return result;
    }
}
