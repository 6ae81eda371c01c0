/*
 * Screen that builds a home page from a stored "homepage" record or, failing that, the bundled
 * /core.xml, then shows its icon grid and menu. loadPage must run before onShow, because onShow
 * reads the parsed context and grid. Grid items and ScriptAction menu commands go to ScriptEngine,
 * which runs a call script and/or a function with arguments; script exceptions are discarded.
 * onShow zeroes the navigator padding and item gap, and onHide puts the saved values back on the
 * screen.
 */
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

  private String version = "";

  private IconGrid iconGrid = null;

  private int savedPadding = 0;

  private int savedItemGap = 0;

  private static Timer timer = null;

  public void onEvent(LabelItem item)
  {
    String tag = item.getTag();
    try
    {
      ScriptEngine.getInstance().runScript(context, tag);
    }
    catch (Exception e)
    {
    }
  }

  public void onSelect(ToggleItem item)
  {
    if ((item instanceof ScriptAction))
    {
      ScriptAction action = (ScriptAction)item;
      String call = action.getCall();
      String function = action.getFunction();
      
      try
      {
        if (call != null) {
          ScriptEngine.getInstance().runScript(context, call);
        }
        if (function != null) {
          ScriptEngine.getInstance().runScriptSafe(context, function, action.getArgs());
        }
      }
      catch (Exception e)
      {
      }
    }
    else
    {
      super.onSelect(item);
    }
  }

  public void onShow(ScreenNavigator navigator)
  {
    super.onShow(navigator);
    navigator.setKeepHistory(true);

    if (!"".equals(title)) {
      navigator.setTitle(title);
    }
    // Saved here so that onHide can restore them after the grid has been shown with no padding or
    // gap.
    savedPadding = navigator.getPadding();
    savedItemGap = navigator.getItemGap();
    navigator.setPadding(0);
    navigator.setItemGap(0);
    Enumeration icons = iconGrid.getItems().elements();

    while (icons.hasMoreElements()) {
      LabelItem grid = (LabelItem)icons.nextElement();
      String str = grid.getExtra();
      // Each grid item's extra string names a ScriptAction in the context; Hashtable.get returns
      // null for an unknown name, leaving that item with a null listener.
      ScriptAction action = (ScriptAction)context.getItemsByName().get(str);
      grid.setListener(action);
    }

    iconGrid.setListener(this);
    menu = context.getMenu();
    menu.setListener(this);
    navigator.setMenu(menu);
    navigator.addItem(iconGrid);

    // Hides the current session's tracking overlay, if there is one, while this page is shown.
    if ((GlobalState.session != null) && (GlobalState.session.trackingSession != null) && (GlobalState.session.trackingSession.getOverlay() != null))
    {
      GlobalState.session.trackingSession.getOverlay().setVisible(false);
    }
  }

  public void onHide()
  {
    screen.setPadding(savedPadding);
    screen.setItemGap(savedItemGap);
    super.onHide();
  }

  public void loadPage()
  {
    InputStream stream = null;
    byte[] buffer = SystemStore.getInstance().load("homepage");
    // nothing stored: use the page bundled with the application
    if (buffer == null)
    {
      stream = getClass().getResourceAsStream("/core.xml");
      buffer = StreamUtil.readAll(stream);
    }

    PageParser parser = new PageParser();
    context = parser.parse(buffer);
    title = context.getTitle();
    version = context.getVersion();
    // The page is expected to begin with a grid element, so the first parsed item is cast to
    // IconGrid.
    iconGrid = (IconGrid)context.getItems().elementAt(0);

    try
    {
      if (stream != null)
        stream.close();
    } catch (IOException e) {  }
  }

  public boolean needsUpgrade()
  {
    int result = new VersionChecker(version).compareVersion();
    // Only a comparison result of 2 from VersionChecker means an upgrade is needed.
    if (result == 2)
      return true;
    return false;
  }
}
