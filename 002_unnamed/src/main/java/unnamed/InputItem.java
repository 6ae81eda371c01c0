package unnamed;

/**
 * An input field of a server page (&lt;input&gt;). The value entered goes into the page
 * variable it names; when the editor closes the page runs ifn if the field is empty (if null),
 * else iff (if filled).
 */
public class InputItem extends TextField {

    private final ItemDescriptor var;

    private final String ifn;

    private final String iff;

    private ResultCallback callback = null;

    public InputItem(ItemDescriptor var, String ifn, String iff) {
        this.var = var;
        this.ifn = ifn;
        this.iff = iff;
    }

    public String getValue() {
        return this.text;
    }

    public void setValue(String value) {
        super.setText(value);
        // A null value clears nothing in the variable; its hint keeps the last non-null value.
        if (this.var != null && value != null) {
            this.var.hint = value;
        }
    }

    public void setLabel(String label) {
        setModelText(label);
    }

    /**
     * The field's own menu; its fire command also confirms the editor.
     */
    public void setMenu(SoftKeyMenu menu) {
        setCommandHost(menu);
        // The menu's right item becomes the field's action; a null menu clears it.
        this.action = menu == null ? null : menu.getRightItem();
    }

    public SoftKeyMenu getTarget() {
        return getCommandHost();
    }

    public void setListener(ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * A value from the editor.
     */
    public void setText(String text) {
        // An editor value is stored, then reported to the callback at once.
        setValue(text);
        editDone();
    }

    public void setEditing(boolean editing) {
        super.setEditing(editing);
        if (!editing) {
            // Leaving edit mode also reports, so the callback can run more than once per edit.
            editDone();
        }
    }

    private void editDone() {
        if (this.callback != null) {
            // Null and the empty string both count as empty, which selects ifn over iff.
            this.callback.onResult(getValue() == null || "".equals(getValue()), this.ifn, this.iff);
        }
    }
}
