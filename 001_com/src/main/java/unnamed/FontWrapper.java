/*
 * Wraps one font and answers the width of a character or a string by asking that font.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Measures text in one font.
 */
public final class FontWrapper {

    private Font font;

    public FontWrapper(Font font) {
        this.font = font;
    }

    public final int charWidth(char c) {
        return font.charWidth(c);
    }

    public final int stringWidth(String text) {
        return font.stringWidth(text);
    }
}
