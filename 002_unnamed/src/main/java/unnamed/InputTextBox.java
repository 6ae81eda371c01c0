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

  InputTextBox(TextField paramTextField1, BaseCanvas paramBaseCanvas, TextField paramTextField2, String paramString1, String paramString2, int paramInt1, int paramInt2)
  {
    super(paramString1, paramString2, paramInt1, paramInt2);

    owner = paramTextField1;
    canvas = paramBaseCanvas;
    target = paramTextField2;
    Theme localTheme = AppContext.getTheme();
    String str = localTheme.getCancelText();
    cancelCommand = new Command(str, 3, 1);
    addCommand(cancelCommand);
    str = localTheme.getConfirmText();
    if (paramTextField1.action != null) {
      str = paramTextField1.action.getLabel();
    }
    okCommand = new Command(str, 4, 2);
    addCommand(okCommand);
    setCommandListener(this);
  }

  public void commandAction(Command paramCommand, Displayable paramDisplayable)
  {
    if (paramCommand == okCommand) {
      String str = getString();
      str = StringUtil.cleanInput(str);
      str = str.trim();
      str = StringUtil.encodeInput(str);
      if (str.equals(""))
        return;
      target.setText(str);

      if ((owner.action != null) && (TextField.commandHostOf(owner) != null))
      {
        TextField.commandHostOf(owner).getListener().onSelect(owner.action);
        canvas.show();
        return;
      }
    } else if (paramCommand == cancelCommand) {
      owner.setEditing(false);
    }
    canvas.show();
    canvas.refresh();
  }
}
