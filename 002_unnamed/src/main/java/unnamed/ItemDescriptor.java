/*
 * Label, hint and value strings, kept with the ScriptContext passed in.
 */
package unnamed;

public class ItemDescriptor {
    public String label;
    public String hint;
    public String value;
    private final ScriptContext source;

    public ItemDescriptor(ScriptContext parent) {
        this.source = parent;
    }
}
