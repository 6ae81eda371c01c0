package unnamed;

import java.util.Vector;

/**
 * A list shown a page of rows at a time. Up and down move the selection, the
 * page keys move it a page, fire chooses the selected item. A tap on a row
 * selects it; a tap on the selected row chooses it.
 */
public abstract class ListView extends Widget implements KeyListener, PointerListener {

    protected ListModel model;
    protected int listX;
    protected int listY;
    protected int[] pageUpKeys = {};
    protected int[] pageDownKeys = {};

    public ListView(int rows) {
        this(rows, new Vector());
    }

    public ListView(int rows, Vector items) {
        model = new ListModel(rows, items);
        addHandler(new KeyHandler(this));
        addHandler(new PointerHandler(this));
    }

    public final void setItems(Vector items) {
        model.setItems(items);
    }

    /**
     * @return The row at a point, -1 for none, -2 if the point moved the
     *         selection itself.
     */
    protected abstract int itemAt(int x, int y);

    public final boolean keyPressed(int keyCode) {
        int index = model.selectedIndex();
        if (keyCode == -5) {
            if (model.size() > 0) {
                processEvent(new CommandEvent(model.selectedItem()));
            }
            return true;
        } else if (keyCode == -1) {
            index--;
        } else if (keyCode == -2) {
            index++;
        } else if (ImageLoader.contains(keyCode, pageUpKeys)) {
            index -= model.rows();
        } else if (ImageLoader.contains(keyCode, pageDownKeys)) {
            index += model.rows();
        } else {
            return false;
        }
        moveTo(index);
        return true;
    }

    public final boolean pointerPressed(int x, int y) {
        int row = itemAt(x, y);
        if (row == -2) {
            processEvent(new MarkEvent());
            return true;
        }
        int index = model.selectedIndex() - model.selectedRow() + row;
        if (row < 0 || index >= model.size()) {
            return false;
        }
        if (index == model.selectedIndex()) {
            processEvent(new CommandEvent(model.selectedItem()));
        } else {
            moveTo(index);
        }
        return true;
    }

    private void moveTo(int index) {
        int old = model.selectedIndex();
        model.select(index);
        if (model.selectedIndex() != old) {
            processEvent(new MarkEvent());
        }
    }
}
