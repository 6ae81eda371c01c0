/*
 * Stores strings in insertion order. The int passed to addItem is handed to NamedText as i + 1 but
 * does not affect the item's position.
 */
package unnamed;

import java.util.Vector;

public final class ItemList {

    public final int size() {
        return items.size();
    }

    public final String getItem(int i) {
        return ((NamedText) items.elementAt(i)).text;
    }

    public final void addItem(int i, String str) {
        items.addElement(new NamedText(this, i + 1, str));
    }

    private Vector items = new Vector();
}
