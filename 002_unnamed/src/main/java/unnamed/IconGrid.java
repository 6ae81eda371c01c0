/*
 * Lays out labelled items in equal cells, row by row, and keeps one focus index among them.
 * measureContent derives the column count and the cell size, which painting, the arrow keys and
 * the pointer handler all read; painting measures first if that has not happened yet. Every focus
 * change goes through select, which repaints and tells the listener which item now has the focus.
 * The fire key (-8) marks the focused item's command as pressed, and its release runs it; a tap on
 * the focused cell does both at once.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The icon grid of the home page (&lt;grid&gt;): its items are LabelItems in rows. The arrow
 * keys move the focus, and the listener hears of each item that gets it (onfo); fire runs the
 * command of the focused item (onh).
 */
public class IconGrid extends Component {

    private final Vector items = new Vector();

    private final Hashtable ids = new Hashtable();

    // id of the item focused first
    private final String defaultId;

    /**
     * -1 means nothing is focused yet. onActivated then picks the item registered under defaultId,
     * or index 0 if there is none.
     */
    private int selectedIndex = -1;

    private int columns = 1;

    private int cellWidth = 0;

    private int cellHeight = 0;

    /**
     * Set by press and cleared by fire, so a fire-key release runs a command only after a press in
     * this grid.
     */
    private boolean pressed = false;

    private EventListener eventListener = null;

    public IconGrid(String defaultId) {
        this.defaultId = defaultId;
    }

    public void add(LabelItem item, String id) {
        this.items.addElement(item);
        if (id != null) {
            this.ids.put(id, item);
        }
        resetBounds();
    }

    public Vector getItems() {
        return this.items;
    }

    public void setListener(EventListener listener) {
        this.eventListener = listener;
    }

    public boolean isSelectable() {
        return true;
    }

    protected void onActivated() {
        if (this.selectedIndex < 0 && this.items.size() > 0) {
            Object first = this.defaultId == null ? null : this.ids.get(this.defaultId);
            this.selectedIndex = first == null ? 0 : this.items.indexOf(first);
        }
        for (int i = 0; i < this.items.size(); i++) {
            ((LabelItem) this.items.elementAt(i)).setActive(true);
        }
        super.onActivated();
    }

    protected void onDeactivated() {
        for (int i = 0; i < this.items.size(); i++) {
            ((LabelItem) this.items.elementAt(i)).setActive(false);
        }
        super.onDeactivated();
    }

    protected int[] measureContent(Theme theme, int maxW, int maxH) {
        int n = this.items.size();
        if (n == 0) {
            return new int[] { maxW, 0 };
        }
        // A cell is as wide as the widest item plus 10 pixels, and as tall as the tallest item.
        // Starting at 1 keeps the division below from dividing by zero.
        int w = 1;
        int h = 1;
        for (int i = 0; i < n; i++) {
            int[] size = ((LabelItem) this.items.elementAt(i)).getPreferredSize(theme, maxW, maxH);
            w = Math.max(w, size[0] + 10);
            h = Math.max(h, size[1]);
        }
        // Example: maxW 240 and a widest item of 50 give w = 60, so 4 columns of 60 pixels; 10
        // items then need 3 rows. There are never fewer than 1 column and never more columns than
        // items.
        this.columns = Math.max(1, Math.min(n, maxW / w));
        this.cellWidth = maxW / this.columns;
        this.cellHeight = h;
        int rows = (n + this.columns - 1) / this.columns;
        return new int[] { maxW, rows * h };
    }

    protected void paintContent(Graphics g, Theme theme, int w, int h, boolean focused) {
        // The cell width stays 0 until the grid is measured, so this fills in the columns and cell
        // sizes before any cell position is computed.
        if (this.cellWidth == 0) {
            getPreferredSize(theme, w, h);
        }
        for (int i = 0; i < this.items.size(); i++) {
            LabelItem item = (LabelItem) this.items.elementAt(i);
            int x = (i % this.columns) * this.cellWidth;
            int y = (i / this.columns) * this.cellHeight;
            if (BaseCanvas.intersectsClip(g, x, y, this.cellWidth, this.cellHeight)) {
                item.paint(g, theme, getLayer(), x, y, this.cellWidth, this.cellHeight,
                        focused && i == this.selectedIndex);
            }
        }
    }

    public boolean onKeyPressed(int keyCode) {
        int n = this.items.size();
        if (n == 0) {
            return false;
        }
        int next = this.selectedIndex;
        // Left and right step through the items in order and wrap at both ends: with 5 items,
        // right from index 4 goes to 0.
        if (keyCode == -2) {
            next = (this.selectedIndex + n - 1) % n;
        } else if (keyCode == -5) {
            next = (this.selectedIndex + 1) % n;
        } else if (keyCode == -1) {
            // From the top row, up returns false, so the key is left unhandled for others.
            next = this.selectedIndex - this.columns;
            if (next < 0) {
                return false;
            }
        } else if (keyCode == -6) {
            // Example: 4 columns, 6 items, focus at 2. next is 6, past the end, but row 0 is not
            // the last row (row 1), so the focus goes to item 5. From the last row, down returns
            // false.
            next = this.selectedIndex + this.columns;
            if (next >= n) {
                if (this.selectedIndex / this.columns == (n - 1) / this.columns) {
                    return false;
                }
                next = n - 1;
            }
        } else if (keyCode == -8) {
            press();
            return true;
        } else {
            return false;
        }
        select(next);
        return true;
    }

    public boolean onKeyUp(int keyCode) {
        // The fire-key release is reported as handled even when no press is pending.
        if (keyCode == -8 && this.pressed) {
            fire();
            return true;
        }
        return keyCode == -8;
    }

    public void onPointerPressed(int x, int y) {
        if (this.cellWidth == 0 || this.cellHeight == 0) {
            return;
        }
        // The x bound is checked because a tap to the right of the last column would otherwise
        // land on an item in the next row.
        int i = (y / this.cellHeight) * this.columns + x / this.cellWidth;
        if (x < 0 || y < 0 || x >= this.columns * this.cellWidth || i >= this.items.size()) {
            return;
        }
        if (i == this.selectedIndex) {
            press();
            fire();
        } else {
            select(i);
        }
    }

    private void select(int index) {
        // Keeps the repaint and the listener call from happening when the focus does not change.
        if (index == this.selectedIndex) {
            return;
        }
        this.selectedIndex = index;
        repaint();
        if (this.eventListener != null) {
            this.eventListener.onEvent((LabelItem) this.items.elementAt(index));
        }
    }

    private void press() {
        LabelItem item = (LabelItem) this.items.elementAt(this.selectedIndex);
        if (item.listener != null) {
            item.listener.setSelected(true);
        }
        this.pressed = true;
        repaint();
    }

    /**
     * Runs the command of the focused item through the listener (a page is also a SelectionListener).
     */
    private void fire() {
        // pressed is cleared before the early return, so a later release cannot fire the item
        // again.
        this.pressed = false;
        LabelItem item = (LabelItem) this.items.elementAt(this.selectedIndex);
        ToggleItem command = item.listener;
        if (command == null) {
            return;
        }
        command.setSelected(false);
        repaint();
        // Only a listener that is also a SelectionListener runs the command; otherwise the command
        // is just shown released.
        if (this.eventListener instanceof SelectionListener) {
            ((SelectionListener) this.eventListener).onSelect(command);
        }
    }
}
