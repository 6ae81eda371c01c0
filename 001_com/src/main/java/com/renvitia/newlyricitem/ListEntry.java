/*
 * Pairs a value with a selected flag. toString() shows the value's text, so value must not be
 * null.
 */
package com.renvitia.newlyricitem;

final class ListEntry {

    public Object value;
    public boolean selected;

    public ListEntry(Object o, boolean selected) {
    	value = o;
        this.selected = selected;
    }

    public final String toString() {
        return value.toString();
    }
}
