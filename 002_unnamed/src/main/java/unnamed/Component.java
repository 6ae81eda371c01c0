/*
 * Base class for widgets that a canvas lays out and paints. The canvas calls paint with a box;
 * paint records that box and the canvas, sets up the Graphics state, hands a translated and
 * clipped context to the subclass's paintContent, then puts the state back. getPreferredSize asks
 * measureContent for a width and height. repaint and resetBounds work from the recorded box, so
 * before the first active paint repaint does nothing because no canvas is known yet. Key, pointer,
 * focus and visibility hooks do nothing by default.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class Component {
    /**
     * Horizontal alignment, one of the Graphics constants LEFT (4), HCENTER (1) or RIGHT (8); it
     * starts as LEFT.
     */
    private int alignment = 4;
    private boolean active;
    private BaseCanvas layer;
    private int x;
    private int y;
    private int width;
    private int height;
    protected ToggleItem listener;

    public Component() {
    }

    /**
     * Inactive components draw nothing and keep their previous box; an active one stores x, y, w,
     * h and the canvas, so getX, getY, getHeight and repaint reflect where it was last drawn.
     */
    public final void paint(Graphics g, Theme ui, BaseCanvas canvas, int x, int y, int w, int h, boolean flag) {
        if (this.isActive()) {
            this.layer = canvas;
            this.x = x;
            this.y = y;
            this.width = w;
            this.height = h;
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            // The caller's clip is stretched to twice its height, then translated and narrowed to
            // a box of height 2 * h, so content may draw one extra box height below its bottom:
            // with h = 20, paintContent can reach rows 0 to 39.
            g.setClip(clipX, clipY, clipWidth, clipHeight * 2);
            g.translate(x, y);
            g.clipRect(0, 0, w, h * 2);
            int color = g.getColor();
            g.setColor(ui.getPanelColor());
            Font font = g.getFont();
            g.setFont(ui.getSmallFont());
            int strokeStyle = g.getStrokeStyle();
            g.setStrokeStyle(0);
            this.paintContent(g, ui, w, h, flag);
            // The translation is removed first so that the saved clip, which is in untranslated
            // coordinates, lands where it was.
            g.translate(-x, -y);
            g.setClip(clipX, clipY, clipWidth, clipHeight);
            g.setColor(color);
            g.setFont(font);
            g.setStrokeStyle(strokeStyle);
        }
    }

    protected abstract void paintContent(Graphics g, Theme theme, int w, int h, boolean flag);

    /**
     * A result that is null or not exactly {width, height} is rejected with a RuntimeException
     * instead of being passed on.
     */
    public final int[] getPreferredSize(Theme ui, int maxW, int maxH) {
        int[] preferredComponentSize = this.measureContent(ui, maxW, maxH);
        if (preferredComponentSize != null && preferredComponentSize.length == 2) {
            return preferredComponentSize;
        } else {
            throw new RuntimeException(this.getClass().getName() + ".getPreferredComponentSize must return an array of length 2");
        }
    }

    protected abstract int[] measureContent(Theme theme, int maxW, int maxH);

    /**
     * Subclasses that override only isFocusable become selectable too.
     */
    public boolean isSelectable() {
        return isFocusable();
    }

    public boolean isFocusable() {
        return false;
    }

    public boolean isClickable() {
        return false;
    }

    public void setListener(ToggleItem listener) {
        this.listener = listener;
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public BaseCanvas getLayer() {
        return this.layer;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public int getHeight() {
        return this.height;
    }

    public int getContentHeight() {
        return this.height;
    }

    public boolean isEnabled() {
        return true;
    }

    /**
     * An expanded component is painted again on top of the others.
     */
    public boolean isExpanded() {
        return false;
    }

    /**
     * Called when the component becomes the selected item of its list.
     */
    public void onFocusGained() {
        this.onShow();
    }

    /**
     * Called when the component stops being the selected item of its list.
     */
    public void onFocusLost() {
        this.onHide();
    }

    public int getAlignment() {
        return this.alignment;
    }

    public void setAlignment(int horizontalAlignment) {
        // Only 4, 1 and 8 pass; any other value, including combined anchor bits, throws and leaves
        // the alignment unchanged.
        if (horizontalAlignment != 4 && horizontalAlignment != 1 && horizontalAlignment != 8) {
            throw new IllegalArgumentException("setHorizontalAlignment only takes Graphics.LEFT, HCENTER, or RIGHT");
        } else {
            this.alignment = horizontalAlignment;
        }
    }

    public void setActive(boolean active) {
        // The hooks fire only on a real change, so setting the same value twice calls nothing.
        if (this.active != active) {
            this.active = active;
            if (active) {
                this.onActivated();
            } else {
                this.onDeactivated();
            }
        }

    }

    public boolean isActive() {
        return this.active;
    }

    protected void onActivated() {
    }

    protected void onDeactivated() {
    }

    protected void resetBounds() {
        if (this.layer != null && this.layer instanceof ScrollList) {
            ((ScrollList)this.layer).markLayoutDirty();
        }

        // With height 0, a later repaint redraws the whole layer instead of a stale region; a
        // ScrollList layer is also told to recompute its layout.
        this.x = this.y = this.width = this.height = 0;
    }

    public void repaint() {
        if (this.isActive() && this.layer != null) {
            if (this.height != 0) {
                this.layer.repaintRegion(this.x, this.y, this.width, this.height);
            } else {
                this.layer.repaintAll();
            }
        }

    }

    public boolean onKeyPressed(int keyCode) {
        return false;
    }

    public boolean onKeyDown(int keyCode) {
        return false;
    }

    public boolean onKeyUp(int keyCode) {
        return false;
    }

    public void onPointerPressed(int x, int y) {
    }

    public void onPointerDragged(int x, int y) {
    }

    public void onPointerReleased(int x, int y) {
    }

    protected static int drawFocusBorder(Graphics g, Theme theme, int x, int y, int width, int height, boolean focused) {
        // Outlines a (width - 2) by (height - 2) box at column 0 and row y in one of two fixed
        // colors picked by focused.
        int thickness = Math.min(height / 4, 5);
        if (focused) {
            g.setColor(8765183);
            g.drawRect(0, y, width - 2, height - 2);
        } else {
            g.setColor(2914476);
            g.drawRect(0, y, width - 2, height - 2);
        }

        // thickness is at most 5, so thickness / 2 is at most 2 and the result is 2 for every
        // height; height 40 gives thickness 5 and 5 / 2 = 2.
        return Math.max(2, thickness / 2);
    }
}
