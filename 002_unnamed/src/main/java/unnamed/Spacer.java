package unnamed;

import javax.microedition.lcdui.Graphics;

public class Spacer extends Component {
    private int index;

    public Spacer(int size) {
        this.setIndex(size);
    }

    public void setIndex(int size) {
        if (size < 0) {
            size = 0;
        }

        this.index = size;
        this.resetBounds();
    }

    protected void paintContent(Graphics g, Theme theme, int w, int h, boolean flag) {
    }

    protected int[] measureContent(Theme theme, int w, int h) {
        return new int[]{w, this.index};
    }
}
