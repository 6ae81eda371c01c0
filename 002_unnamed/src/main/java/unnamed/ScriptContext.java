/*
 * Collects what a script sets up: parameter descriptors keyed by their label, toggle actions keyed
 * by name, an ordered list of components, a soft-key menu, and a few strings and flags. The three
 * collections are created on their first add, so their getters return null until something is
 * added. Keys marked with addDirtyKey have their descriptors blanked by the next clearPending,
 * which then forgets the keys.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public class ScriptContext {

    private Hashtable entries = null;

    // 由clearPending()清空其条目的键
    private Vector pendingKeys = new Vector(3);

    private Hashtable itemsByName = null;
    private Vector itemList = null;
    private SoftKeyMenu menu = null;
    private String title = null;
    private String prompt = null;
    private boolean visible = true;
    private String version = null;
    private boolean cacheEnabled = true;

    public Hashtable getEntries() {
        return entries;
    }

    /**
     * A second descriptor with the same label replaces the first in entries.
     */
    public void addParam(final ItemDescriptor item) {
        if (entries == null) {
            entries = new Hashtable(10);
        }
        entries.put(item.label, item);
    }

    public Hashtable getItemsByName() {
        return itemsByName;
    }

    public void putAction(final String name, final ToggleItem item) {
        if (itemsByName == null) {
            itemsByName = new Hashtable(10);
        }
        itemsByName.put(name, item);
    }

    public Vector getItems() {
        return itemList;
    }

    public void addItem(final Component c) {
        if (itemList == null) {
            itemList = new Vector(15);
        }
        itemList.addElement(c);
    }

    public SoftKeyMenu getMenu() {
        return menu;
    }

    public void setMenu(final SoftKeyMenu menu) {
        this.menu = menu;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(final String prompt) {
        this.prompt = prompt;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(final String version) {
        this.version = version;
    }

    public void setCacheEnabled(final boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(final boolean visible) {
        this.visible = visible;
    }

    /**
     * invalidate data for pendingKeys
     */
    public void clearPending() {
        String key = null;
        ItemDescriptor item = null;
        Object val = null;
        for (int i = 0; i < pendingKeys.size(); i++) {
            key = (String) pendingKeys.elementAt(i);
            val = entries.get(key);
            if (val != null  && val instanceof ItemDescriptor) {
                item = (ItemDescriptor) val;
                item.label = "";
                item.hint = "";
                item.value = "";
            }
        }
        pendingKeys.removeAllElements();
    }

    /**
     * A key already pending is not added again, so each key is blanked once per clearPending.
     */
    public void addDirtyKey(final String key) {
        if (pendingKeys.contains(key)) {
            return;
        }
        pendingKeys.addElement(key);
    }

}
