package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Timer;

public class PageController extends BaseScreen
  implements EventListener
{
  private ScriptContext context = null;

  private String title = "";

  private String url = "";

  private IconGrid iconMargin = null;

  private int savedOffsetX = 0;

  private int savedOffsetY = 0;

  private static Timer timer = null;

  public void onEvent(LabelItem item)
  {
    String tag = item.getTag();
    try
    {
      ScriptEngine.getInstance().runScript(context, tag);
    }
    catch (Exception localException2)
    {
    }
  }

  public void onSelect(ToggleItem item)
  {
    if ((item instanceof ScriptAction))
    {
      ScriptAction action1 = (ScriptAction)item;
      String str1 = action1.getCall();
      String str2 = action1.getFunction();
      
      try
      {
        if (str1 != null) {
          ScriptEngine.getInstance().runScript(context, str1);
        }
        if (str2 != null) {
          ScriptEngine.getInstance().runScriptSafe(context, str2, action1.getArgs());
        }
      }
      catch (Exception localException4)
      {
      }
    }
    else
    {
      super.onSelect(item);
    }
  }

  public void onShow(ScreenNavigator paramScreenContainer)
  {
    super.onShow(paramScreenContainer);
    paramScreenContainer.setKeepHistory(true);

    if (!"".equals(title)) {
      paramScreenContainer.setTitle(title);
    }
    savedOffsetX = paramScreenContainer.getPadding();
    savedOffsetY = paramScreenContainer.getItemGap();
    paramScreenContainer.setPadding(0);
    paramScreenContainer.setItemGap(0);
    Enumeration localEnumeration = iconMargin.getItems().elements();

    while (localEnumeration.hasMoreElements()) {
      LabelItem grid = (LabelItem)localEnumeration.nextElement();
      String str = grid.getExtra();
      ScriptAction action = (ScriptAction)context.getItemsByName().get(str);
      grid.setListener(action);
    }

    iconMargin.setListener(this);
    menu = context.getMenu();
    menu.setListener(this);
    paramScreenContainer.setMenu(menu);
    paramScreenContainer.addItem(iconMargin);

    if ((GlobalState.session != null) && (GlobalState.session.trackingSession != null) && (GlobalState.session.trackingSession.getOverlay() != null))
    {
      GlobalState.session.trackingSession.getOverlay().setVisible(false);
    }
  }

  public void onHide()
  {
    screen.setPadding(savedOffsetX);
    screen.setItemGap(savedOffsetY);
    super.onHide();
  }

  public void loadPage()
  {
    InputStream localStream = null;
    byte[] buffer = SystemStore.getInstance().read("homepage");
    // nothing stored: use the page bundled with the application
    if (buffer == null)
    {
      localStream = getClass().getResourceAsStream("/core.xml");
      buffer = StreamUtil.readAll(localStream);
    }

    PageParser localPageParser = new PageParser();
    context = localPageParser.parse(buffer);
    title = context.getTitle();
    url = context.getVersion();
    iconMargin = (IconGrid)context.getItems().elementAt(0);

    try
    {
      if (localStream != null)
        localStream.close();
    } catch (IOException localIOException) {  }
  }

  public boolean isConnected()
  {
    int result = new VersionChecker(url).compareVersion();
    if (result == 2)
      return true;
    return false;
  }
}
