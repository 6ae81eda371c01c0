/*
 * Full-screen text editor for a TextField. OK cleans, trims and encodes the typed text into the
 * target field and, when the owner carries an action with a command host, fires that action.
 * Cancel ends the owner's editing, and both then return to the canvas.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

final class InputTextBox extends TextBox
  implements CommandListener
{
  private final TextField owner;

  private final BaseCanvas canvas;

  private final TextField target;

  private final Command cancelCommand;

  private final Command okCommand;

  InputTextBox(TextField owner, BaseCanvas canvas, TextField target, String title, String text, int maxSize, int constraints)
  {
    super(title, text, maxSize, constraints);

    this.owner = owner;
    this.canvas = canvas;
    this.target = target;
    Theme theme = AppContext.getTheme();
    String str = theme.getCancelText();
    // In the lcdui Command constants, type 3 is CANCEL and 4 is OK; priorities 1 and 2 order the
    // two commands.
    cancelCommand = new Command(str, 3, 1);
    addCommand(cancelCommand);
    str = theme.getConfirmText();
    if (owner.action != null) {
      str = owner.action.getLabel();
    }
    okCommand = new Command(str, 4, 2);
    addCommand(okCommand);
    setCommandListener(this);
  }

  public void commandAction(Command command, Displayable displayable)
  {
    if (command == okCommand) {
      String str = getString();
      str = StringUtil.cleanInput(str);
      str = str.trim();
      str = StringUtil.encodeInput(str);
      // Input that is empty after cleaning returns early, leaving this text box on screen and the
      // target unchanged.
      if (str.equals(""))
        return;
      target.setText(str);

      if ((owner.action != null) && (TextField.commandHostOf(owner) != null))
      {
        TextField.commandHostOf(owner).getListener().onSelect(owner.action);
        canvas.show();
        return;
      }
    } else if (command == cancelCommand) {
      owner.setEditing(false);
    }
    canvas.show();
    canvas.repaintAll();
  }
}
