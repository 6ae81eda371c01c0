/*
 * Draws a focusable, selectable text label and reports a completed press to a ResultListener. Key
 * code -8 sets a pressed state that repaints the label in the theme's shadow color. Releasing that
 * key clears the state, notifies the listener if one is set, and repaints. Other keys go to
 * Component.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 文本按钮
 */
public class TextButton extends Component {

    private String label = null;
    private ResultListener resultListener = null;
    private boolean pressed;

    public TextButton(String label) {
        this.label = label;
    }

    public void setListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public boolean isFocusable() {
        return true;
    }

    public boolean isSelectable() {
        return true;
    }

    /**
     * The size is the label's width and height in the theme's label font; maxw and maxh are not
     * used, so a long label is not limited.
     */
    protected int[] measureContent(Theme t, int maxw, int maxh) {
        int[] size = new int[2];
        Font labelFont = t.getLabelFont();
        size[0] = labelFont.stringWidth(label);
        size[1] = labelFont.getHeight();
        return size;
    }

    protected void paintContent(Graphics g, Theme t, int unusedWidth, int unusedHeight, boolean focused) {
        AppContext context = AppContext.getInstance();
        int c = 0xFFFFFF;
        // White normally, the theme's shadow color while the -8 key is held down.
        if (pressed) {
            //pressed
            c = t.getShadowColor();
        }
        g.setColor(c);
        g.setFont(t.getLabelFont());
        // The values 4, 1 and 8 match Graphics.LEFT, HCENTER and RIGHT. Left and right keep a
        // 10-pixel margin, and any other alignment is drawn as left.
        int align = super.getAlignment();
        if(align == 4) {
            g.drawString(label, 10, 0, Graphics.LEFT | Graphics.TOP);
        }
        else if(align == 1) {
            g.drawString(label, unusedWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);
        }
        else if(align == 8) {
            g.drawString(label, unusedWidth - 10, 0, Graphics.RIGHT | Graphics.TOP);
        }
        else {
            g.drawString(label, 10, 0, Graphics.LEFT | Graphics.TOP);
        }
    }

    public boolean onKeyPressed(int code) {
        if (code == -8) {
            pressed = true;
            repaint();
            return true;
        } else {
            return super.onKeyPressed(code);
        }
    }

    /**
     * The listener fires on release rather than on press, and only if one was set.
     */
    public boolean onKeyUp(int code) {
        if (code == -8) {
            pressed = false;
            if (resultListener != null) {
                resultListener.onResult(this);
            }
            repaint();
            return true;
        } else {
            return super.onKeyUp(code);
        }
    }
}
