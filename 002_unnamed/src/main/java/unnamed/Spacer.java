/*
 * Invisible component that only reserves vertical space: it paints nothing and asks for the
 * offered width and its own height.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Spacer extends Component {
    private int height;

    public Spacer(int height) {
        this.setHeight(height);
    }

    public void setHeight(int height) {
        // Negative heights become 0; resetBounds then forces relayout and a full repaint.
        if (height < 0) {
            height = 0;
        }

        this.height = height;
        this.resetBounds();
    }

    protected void paintContent(Graphics g, Theme theme, int w, int h, boolean flag) {
    }

    protected int[] measureContent(Theme theme, int w, int h) {
        return new int[]{w, this.height};
    }
}
