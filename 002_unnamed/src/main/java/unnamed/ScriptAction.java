package unnamed;

/**
 * A menu command of a server page (&lt;m&gt;): its text, the script it calls (call), the page
 * variables it sends (args) and the function it runs after (fun). A command with sub commands
 * is a group; the soft-key menu shows a group as a submenu.
 */
public class ScriptAction extends ToggleItem {

  private String call;

  private String args;

  private String function;

  public ScriptAction(String text, String call, String args) {
    this(text, call, args, null);
  }

  /**
   * function may be null, which is what the three-argument constructor passes.
   */
  public ScriptAction(String text, String call, String args, String function) {
    super(text);
    this.call = call;
    this.args = args;
    this.function = function;
  }

  public String getTitle() {
    return getLabel();
  }

  public String getCall() {
    return this.call;
  }

  public String getFunction() {
    return this.function;
  }

  public String getArgs() {
    return this.args;
  }

  /**
   * Replaces the script the command calls (a page's "call" variable).
   */
  public void execute(String call) {
    this.call = call;
  }

  public void addItem(ToggleItem item) {
    addSubItem(item);
  }

  public boolean isGroup() {
    return hasSubmenuFlag();
  }

  /**
   * Whether the command is one of this group's sub commands.
   */
  public boolean accepts(ToggleItem item) {
    // False when the command has no submenu, whatever the item.
    return getSubmenu() != null && getSubmenu().containsItem(item);
  }
}
