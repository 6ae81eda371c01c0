/*
 * Holds one item's text. The list and index arguments are not stored.
 */
package unnamed;

final class NamedText {

    public NamedText(ItemList itemList, int index, String text) {
        this.text = text;
    }

    public String text;
}
