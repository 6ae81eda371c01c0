package unnamed;

import java.util.Vector;

/**
 * The items of a list, the selected one, and the page of rows that holds it.
 */
public final class ListModel {

    private Vector items;
    private int rows;
    private int index;

    ListModel(int rows, Vector items) {
        this.rows = rows;
        setItems(items);
    }

    final void setItems(Vector items) {
        this.items = items;
        index = 0;
    }

    final int rows() {
        return rows;
    }

    public final int size() {
        return items.size();
    }

    public final Vector items() {
        return items;
    }

    public final Object itemAt(int i) {
        return items.elementAt(i);
    }

    public final int indexOf(Object item) {
        return items.indexOf(item);
    }

    /**
     * Selects the item at an index, kept within the list.
     */
    public final void select(int i) {
        if (i >= items.size()) {
            i = items.size() - 1;
        }
        index = i < 0 ? 0 : i;
    }

    public final int selectedIndex() {
        return index;
    }

    public final Object selectedItem() {
        return index < items.size() ? items.elementAt(index) : null;
    }

    /**
     * @return The row of the selected item on its page.
     */
    public final int selectedRow() {
        return index % rows;
    }

    /**
     * @return The items on the page of the selected item.
     */
    public final Vector visibleItems() {
        Vector page = new Vector();
        int first = index - index % rows;
        for (int i = first; i < first + rows && i < items.size(); i++) {
            page.addElement(items.elementAt(i));
        }
        return page;
    }

    /**
     * @return The page of the selected item, counted from 1.
     */
    public final int getPage() {
        return index / rows + 1;
    }

    public final int getPageCount() {
        return (items.size() + rows - 1) / rows;
    }
}
