/*
 * Interprets short script clauses attached to page items and turns them into screen changes,
 * stored settings, network requests, favorite and history updates, or SMS sends. A clause starting
 * with '/' becomes an HTTP GET whose extra headers come from named context entries. A clause
 * starting with '|' names a command, optionally followed by arguments in parentheses. Most
 * commands resolve those arguments as keys into the ScriptContext entries and use each
 * ItemDescriptor's hint as the value. runScript runs a ';'-separated list and lets failures
 * escape, while runScriptSafe runs one clause and discards failures. navPay and tmcRequest set
 * RequestTimer minimum intervals, which execNetRequest later checks through tryAcquire.
 */
package unnamed;

import com.MainMidlet;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.AlertType;

/**
 * The only field is the shared instance, so commands take their inputs from the ScriptContext
 * passed in or from GlobalState. The instance itself is used as a monitor only by sendSms.
 */
public class ScriptEngine {
  /**
   * Created lazily by getInstance and never replaced afterwards.
   */
  private static ScriptEngine inst = null;

  private ScriptEngine() {
    super();
  }

  /**
   * Synchronized so that two threads making the first call at the same time still get a single
   * instance.
   */
  public static synchronized ScriptEngine getInstance() {
    if (inst == null) {
      inst = new ScriptEngine();
    }
    return inst;
  }

  /**
   * Strips a leading quote before storing. "'abc'" becomes "abc" because the first and last
   * characters are dropped, and a lone "'" becomes the empty string. Type "val" then overwrites
   * the hint of a matching entry. Type "call" (any letter case) runs the named ScriptAction with
   * the value. A name missing from both maps is silently ignored.
   */
  private void applyParamValue(ScriptContext sc, String name, String type, String val) {
    if (val != null && val.startsWith("'")) {
      if (val.length() >= 2) {
        val = val.substring(1, val.length() - 1);
      } else {
        val = val.substring(1);
      }
    }

    // Either map may be null for a given context, so each lookup is guarded on its own.
    if (sc.getEntries() != null) {
      Object obj = sc.getEntries().get(name);
      if (obj != null && "val".equals(type)) {
        ((ItemDescriptor) obj).hint = val;
        // Records the name as changed in the context, so code that reads the dirty keys can tell
        // which entries were modified by script.
        sc.addDirtyKey(name);
      }
    }

    if (sc.getItemsByName() != null) {
      Object obj = sc.getItemsByName().get(name);
      if (obj != null && "call".equalsIgnoreCase(type)) {
        ((ScriptAction) obj).execute(val);
      }
    }
  }

  /**
   * The entry must exist, otherwise setting its label throws NullPointerException. With noExp
   * false, only the label is set. With noExp true, the hint is also written as UTF-8 bytes to
   * SystemStore, keyed by the name.
   */
  private void saveParam(ScriptContext sc, String name, boolean noExp) throws UnsupportedEncodingException {
    ItemDescriptor pm = (ItemDescriptor) sc.getEntries().get(name);
    pm.label = name;
    if (noExp) {
      SystemStore.getInstance().save(pm.label, pm.hint.getBytes("utf-8"));
      if ("city".equals(pm.label)) {
        // Clearing the cached home page forces goHome to build and load it again, so it picks up
        // the new city.
        GlobalState.resetCity();
        GlobalState.homePage = null;
      }
      if ("ic".equals(pm.label)) {
        // Keeps the in-memory code in step with the saved one; showItsMap and gpsPosition read it
        // as a fallback position.
        GlobalState.lastIcode = pm.hint;
      }
    }
  }

  /**
   * The two throttled prefixes are checked first. When tryAcquire refuses, no request is sent:
   * "/navi/pay" falls back to busStart with the same parameter names, and "/tmc/bj" redraws the
   * ITS map. Otherwise a GET is sent to baseUrl plus the clause, and the response listener is
   * chosen by prefix.
   */
  private void execNetRequest(ScriptContext sc, String url, String strParams) {
    if (url.startsWith("/navi/pay")) {
      // The current time is passed in whole seconds.
      if (!RequestTimer.getInstance().tryAcquire(url, System.currentTimeMillis() / 1000)) {
        busStart(sc, StringUtil.split(strParams, ','));
        return;
      }
    }
    if (url.startsWith("/tmc/bj") && !RequestTimer.getInstance().tryAcquire(url, System.currentTimeMillis() / 1000)) {
      showItsMap();
      return;
    }
    // Any other path gets a RoundSearchScreen as its listener.
    HttpRequest request = new HttpRequest(GlobalState.baseUrl + url, GlobalState.host, GlobalState.port, "GET");
    if (url.startsWith("/navi/pay")) {
      request.setListener(new NetworkResponseHandler());
    } else if (url.startsWith("/pay/succ")) {
      request.setListener(new NetworkMessageHandler());
    } else if (url.startsWith("/tmc/bj")) {
      request.setListener(new TrafficResponseHandler());
    } else {
      request.setListener(new RoundSearchScreen());
    }
    if (strParams != null) {
      // Each comma-separated name becomes a header of the same name, carrying that entry's hint.
      String[] localParamName = StringUtil.split(strParams, ',');
      Object obj = null;
      int i = 0;
      try {
        // i is declared outside the loop, so after a failure (for example a name with no entry,
        // which throws NullPointerException) the message still names the parameter that failed.
        for (i = 0; i < localParamName.length; i++) {
          obj = sc.getEntries().get(localParamName[i]);
          request.addExtraHeader(localParamName[i], ((ItemDescriptor) obj).hint);
        }
      } catch (Exception e) {
        throw new IllegalArgumentException("JGuiderScriptEngine execute net request and set params \""
            + localParamName[i] + "\" error cause.");
      }
    }
    GlobalState.screens.showNetworkResult(request); // before the answer can come: it replaces this screen
    // Sent only after the progress screen is in place, so any response handler sees that screen as
    // current.
    Dispatcher.getInstance().send(request);
  }

  /**
   * Opens a route screen with no route, and no search or callback menu.
   */
  private void showMapDefault() {
    RouteScreen screen = new RouteScreen();
    GlobalState.navigator.show(screen);
  }

  /**
   * Same as showMapDefault, but with the search menu enabled before the screen is shown.
   */
  private void showGuideMapDefault() {
    RouteScreen page = new RouteScreen();
    page.showSearchMenu();
    GlobalState.navigator.show(page);
  }

  /**
   * Both names must resolve to entries, otherwise reading the hints throws NullPointerException.
   * The two hints become the endpoints of the drawn line.
   */
  private void mapByGuide(ScriptContext sc, String startName, String finishName) {
    ItemDescriptor start = (ItemDescriptor) sc.getEntries().get(startName);
    ItemDescriptor finish = (ItemDescriptor) sc.getEntries().get(finishName);

    PoiMarker line = new PoiMarker(start.hint, finish.hint);
    RouteScreen pg = new RouteScreen();
    pg.showSearchMenu();
    pg.setRouteLine(line);
    GlobalState.navigator.show(pg);
  }

  /**
   * Start and finish are required. Remark and time are optional and fall back to null. The pair is
   * written to Cache before the screen is shown.
   */
  private void mapByGuideRoute(ScriptContext sc, String startName, String finishName, String remarkName, String timeName) {
    ItemDescriptor start = (ItemDescriptor) sc.getEntries().get(startName);
    ItemDescriptor finish = (ItemDescriptor) sc.getEntries().get(finishName);
    ItemDescriptor remarkItem = (ItemDescriptor) sc.getEntries().get(remarkName);
    String remarkVal = null;
    if (remarkItem != null) {
      remarkVal = remarkItem.hint;
    }
    ItemDescriptor timeItem = (ItemDescriptor) sc.getEntries().get(timeName);
    String timeVal = null;
    if (timeItem != null) {
      timeVal = timeItem.hint;
    }
    Cache.store(start.hint, finish.hint, remarkVal, timeVal);
    PoiMarker line = new PoiMarker(start.hint, finish.hint);
    RouteScreen pg = new RouteScreen();
    pg.showSearchMenu();
    pg.setRouteLine(line);
    GlobalState.navigator.show(pg);
  }

  /**
   * Unlike the two-point variants, Cache gets finish and center. The first marker pairs the start
   * with a fixed literal label, the second pairs finish with center, and setRoutePoints receives
   * the finish-center marker first.
   */
  private void mapByGuideRouteCenter(ScriptContext sc, String startName, String finishName,
                                     String centerName, String remarkName, String timeName) {
    ItemDescriptor start = (ItemDescriptor) sc.getEntries().get(startName);
    ItemDescriptor finish = (ItemDescriptor) sc.getEntries().get(finishName);
    ItemDescriptor center = (ItemDescriptor) sc.getEntries().get(centerName);
    ItemDescriptor remarkItem = (ItemDescriptor) sc.getEntries().get(remarkName);
    String remarkVal = null;
    if (remarkItem != null) {
      remarkVal = remarkItem.hint;
    }
    ItemDescriptor timeItem = (ItemDescriptor) sc.getEntries().get(timeName);
    String timeVal = null;
    if (timeItem != null) {
      timeVal = timeItem.hint;
    }
    Cache.store(finish.hint, center.hint, remarkVal, timeVal);
    PoiMarker routeLine1 = new PoiMarker(start.hint, "中心点");
    PoiMarker routeLine2 = new PoiMarker(finish.hint, center.hint);
    RouteScreen pg = new RouteScreen();
    pg.showSearchMenu();
    pg.setRoutePoints(routeLine2, routeLine1);
    GlobalState.navigator.show(pg);
  }

  /**
   * Callback-menu counterpart of showGuideMapDefault.
   */
  private void showChangeCenterMapDefault() {
    RouteScreen page = new RouteScreen();
    page.showCallbackMenu();
    GlobalState.navigator.show(page);
  }

  /**
   * Same as mapByGuide, except the screen shows the callback menu instead of the search menu.
   */
  private void mapByChangeCenter(ScriptContext sc, String startName, String finishName) {
    ItemDescriptor start = (ItemDescriptor) sc.getEntries().get(startName);
    ItemDescriptor finish = (ItemDescriptor) sc.getEntries().get(finishName);
    PoiMarker line = new PoiMarker(start.hint, finish.hint);
    RouteScreen pg = new RouteScreen();
    pg.showCallbackMenu();
    pg.setRouteLine(line);
    GlobalState.navigator.show(pg);
  }

  /**
   * Same as mapByGuideRoute, with the callback menu instead of the search menu.
   */
  private void mapByChangeCenterRoute(ScriptContext sc, String startName, String finishName, String remarkName, String timeName) {
    ItemDescriptor start = (ItemDescriptor) sc.getEntries().get(startName);
    ItemDescriptor finish = (ItemDescriptor) sc.getEntries().get(finishName);
    ItemDescriptor remarkItem = (ItemDescriptor) sc.getEntries().get(remarkName);
    String remarkVal = null;
    if (remarkItem != null) {
      remarkVal = remarkItem.hint;
    }
    ItemDescriptor timeItem = (ItemDescriptor) sc.getEntries().get(timeName);
    String timeVal = null;
    if (timeItem != null) {
      timeVal = timeItem.hint;
    }
    Cache.store(start.hint, finish.hint, remarkVal, timeVal);
    PoiMarker line = new PoiMarker(start.hint, finish.hint);
    RouteScreen pg = new RouteScreen();
    pg.showCallbackMenu();
    pg.setRouteLine(line);
    GlobalState.navigator.show(pg);
  }

  /**
   * Same as mapByGuideRouteCenter, with the callback menu instead of the search menu.
   */
  private void mapByChangeCenterRouteCenter(ScriptContext sc, String startName, String finishName,
                                            String centerName, String remarkName, String timeName) {
    ItemDescriptor start = (ItemDescriptor) sc.getEntries().get(startName);
    ItemDescriptor finish = (ItemDescriptor) sc.getEntries().get(finishName);
    ItemDescriptor center = (ItemDescriptor) sc.getEntries().get(centerName);
    ItemDescriptor remarkItem = (ItemDescriptor) sc.getEntries().get(remarkName);
    String remarkVal = null;
    if (remarkItem != null) {
      remarkVal = remarkItem.hint;
    }
    ItemDescriptor timeItem = (ItemDescriptor) sc.getEntries().get(timeName);
    String timeVal = null;
    if (timeItem != null) {
      timeVal = timeItem.hint;
    }
    Cache.store(finish.hint, center.hint, remarkVal, timeVal);
    PoiMarker routeLine1 = new PoiMarker(start.hint, "中心点");
    PoiMarker routeLine2 = new PoiMarker(finish.hint, center.hint);
    RouteScreen pg = new RouteScreen();
    pg.showCallbackMenu();
    pg.setRoutePoints(routeLine2, routeLine1);
    GlobalState.navigator.show(pg);
  }

  /**
   * Draws the line between the two entry hints on a screen with neither the search nor the
   * callback menu.
   */
  private void mapRoute(ScriptContext sc, String startName, String finishName) {
    ItemDescriptor start = (ItemDescriptor) sc.getEntries().get(startName);
    ItemDescriptor end = (ItemDescriptor) sc.getEntries().get(finishName);
    PoiMarker line = new PoiMarker(start.hint, end.hint);
    RouteScreen pg = new RouteScreen();
    pg.setRouteLine(line);
    GlobalState.navigator.show(pg);
  }

  /**
   * The first entry's hint is decoded by Codec into an x,y pair for the map center. The second
   * entry's hint must be a decimal integer, used as the zoom level, so "12" gives zoom 12 and
   * "abc" throws NumberFormatException. The screen is shown before it is configured and asked for
   * ITS data.
   */
  private void mapIts(ScriptContext sc, String startName, String finishName) {
    ItemDescriptor startItem = (ItemDescriptor) sc.getEntries().get(startName);
    ItemDescriptor finishItem = (ItemDescriptor) sc.getEntries().get(finishName);
    int[] coord = Codec.decode(startItem.hint);
    MapPoint center = new MapPoint(coord[0], coord[1]);
    RouteScreen pg = new RouteScreen();
    GlobalState.navigator.show(pg);
    pg.setCenter(center);
    pg.setZoomLevel(Integer.parseInt(finishItem.hint));
    pg.requestIts();
  }

  /**
   * Used when the "/tmc/bj" request is refused and by tmcRequest. It decodes
   * GlobalState.lastIcode, then shows a fresh route screen and asks it for ITS data.
   */
  private void showItsMap() {
    int[] coord = Codec.decode(GlobalState.lastIcode);
    new MapPoint(coord[0], coord[1]);
    RouteScreen pg = new RouteScreen();
    GlobalState.navigator.show(pg);
    pg.requestIts();
  }

  /**
   * Same as mapRoute, but also writes start, finish, remark and time to Cache. Remark and time are
   * null when their entries are missing.
   */
  private void mapRouteWithStops(ScriptContext sc, String startName, String finishName,
                                 String remarkName, String timeName) {
    ItemDescriptor start = (ItemDescriptor) sc.getEntries().get(startName);
    ItemDescriptor end = (ItemDescriptor) sc.getEntries().get(finishName);
    ItemDescriptor remarkItem = (ItemDescriptor) sc.getEntries().get(remarkName);
    String remarkVal = null;
    if (remarkItem != null) {
      remarkVal = remarkItem.hint;
    }
    ItemDescriptor timeItem = (ItemDescriptor) sc.getEntries().get(timeName);
    String timeVal = null;
    if (timeItem != null) {
      timeVal = timeItem.hint;
    }
    Cache.store(start.hint, end.hint, remarkVal, timeVal);
    PoiMarker line = new PoiMarker(start.hint, end.hint);
    RouteScreen pg = new RouteScreen();
    pg.setRouteLine(line);
    GlobalState.navigator.show(pg);
  }

  /**
   * Menu-less counterpart of mapByGuideRouteCenter: the cache gets finish and center, and the two
   * markers are built the same way.
   */
  private void mapRouteWithStopsCenter(ScriptContext sc, String startName, String finishName,
                                       String centerName, String remarkName, String timeName) {
    ItemDescriptor start = (ItemDescriptor) sc.getEntries().get(startName);
    ItemDescriptor finish = (ItemDescriptor) sc.getEntries().get(finishName);
    ItemDescriptor center = (ItemDescriptor) sc.getEntries().get(centerName);
    ItemDescriptor remarkItem = (ItemDescriptor) sc.getEntries().get(remarkName);
    String remarkVal = null;
    if (remarkItem != null) {
      remarkVal = remarkItem.hint;
    }
    ItemDescriptor timeItem = (ItemDescriptor) sc.getEntries().get(timeName);
    String timeVal = null;
    if (timeItem != null) {
      timeVal = timeItem.hint;
    }
    Cache.store(finish.hint, center.hint, remarkVal, timeVal);
    PoiMarker routeLine1 = new PoiMarker(start.hint, "中心点");
    PoiMarker routeLine2 = new PoiMarker(finish.hint, center.hint);
    RouteScreen pg = new RouteScreen();
    pg.setRoutePoints(routeLine2, routeLine1);
    GlobalState.navigator.show(pg);
  }

  /**
   * The page is shown and the navigator history reset before the route request starts. The request
   * URL is GlobalState.serverUrl with the entry's hint appended directly, with no separator added.
   */
  private void openLastMap(ScriptContext sc, String reqName) {
    RouteScreen page = new RouteScreen();
    GlobalState.navigator.show(page);
    GlobalState.navigator.resetHistory();

    ItemDescriptor req = (ItemDescriptor) sc.getEntries().get(reqName);
    String upr = GlobalState.serverUrl + req.hint;
    page.requestRoute(upr);
  }

  /**
   * Hands both hints to the screen, which sets the start and starts the search.
   */
  private void mapBusStart(ScriptContext sc, String startName, String finishName) {
    ItemDescriptor startItem = (ItemDescriptor) sc.getEntries().get(startName);
    ItemDescriptor finishItem = (ItemDescriptor) sc.getEntries().get(finishName);
    RouteScreen pg = new RouteScreen();
    pg.setStartAndSearch(startItem.hint, finishItem.hint);
    GlobalState.navigator.show(pg);
  }

  /**
   * Arguments arrive in the order cut, final, period, remark, time. All five entries must exist,
   * because none of the lookups here are null-checked.
   */
  private void mapBusEnd(ScriptContext sc, String cutName, String finaName, String periodName,
                         String remarkName, String timeName) {
    ItemDescriptor finaItem = (ItemDescriptor) sc.getEntries().get(finaName);
    ItemDescriptor periodItem = (ItemDescriptor) sc.getEntries().get(periodName);
    ItemDescriptor remarkItem = (ItemDescriptor) sc.getEntries().get(remarkName);
    ItemDescriptor timeItem = (ItemDescriptor) sc.getEntries().get(timeName);
    ItemDescriptor cutItem = (ItemDescriptor) sc.getEntries().get(cutName);
    RouteScreen pg = new RouteScreen();
    pg.setBusRoute(cutItem.hint, finaItem.hint, periodItem.hint, remarkItem.hint, timeItem.hint);
    GlobalState.navigator.show(pg);
  }

  /**
   * A missing item is skipped, but the application context is refreshed either way.
   */
  private void enableFlag(ScriptContext sc, String itemName) {
    ToggleItem item = (ToggleItem) sc.getItemsByName().get(itemName);
    if (item != null) {
      item.setEnabled(true);
    }
    AppContext.getInstance().refresh();
  }

  /**
   * Mirror of enableFlag: a missing item is skipped, and the refresh still runs.
   */
  private void disableFlag(ScriptContext sc, String itemName) {
    ToggleItem item = (ToggleItem) sc.getItemsByName().get(itemName);
    if (item != null) {
      item.setEnabled(false);
    }
    AppContext.getInstance().refresh();
  }

  /**
   * For example, "|set(a,x);|map" runs the set clause and then the map clause, each with no header
   * names. The first failing clause stops the rest, and its exception propagates unchanged through
   * rethrow.
   */
  private void runClauses(ScriptContext sc, String clauses) {
    String[] items = StringUtil.split(clauses, ';');
    for (int i = 0; i < items.length; i++) {
      try {
        runScriptCommand(sc, items[i], null);
      } catch (Exception e) {
        throw rethrow(e);
      }
    }
  }

  /**
   * Removes every favorite through FavoriteManager.
   */
  private void deleteAll() {
    FavoriteManager.getInstance().clearAll();
  }

  /**
   * "|map(s,f)" parses to cmd "map" and params "s,f". The closing character is dropped without
   * being checked, so the clause is expected to end with ')'. A '/' clause leaves cmd empty and
   * params null, and "" matches none of the commands below. An empty clause throws
   * StringIndexOutOfBoundsException at charAt.
   */
  private void runScriptCommand(ScriptContext sc, String clause, String propnames) throws Exception {
    String cmd = "";
    String params = null;
    char firstChar = clause.charAt(0);
    if ('/' == firstChar) {//network request
      execNetRequest(sc, clause, propnames);
    } else if ('|' == firstChar) {
      int openIdx = clause.indexOf("(");
      if (openIdx == -1) {
        cmd = clause.substring(1, clause.length()).trim();
      } else {
        cmd = clause.substring(1, openIdx).trim();
        params = clause.substring(openIdx + 1, clause.length() - 1).trim();
      }
    } else {
      throw new Exception("Wrong Script format!");
    }

    // An argument string of one character or less counts as no arguments. "|map(a)" therefore
    // gives params "a" and shows the default map rather than a route.
    if (params == null || params.length() <= 1) {
      if ("map".equals(cmd)) { //show map
        showMapDefault();
      } else if ("mapbyguide".equals(cmd)) {
        showGuideMapDefault();
      } else if ("mapbychangecenter".equals(cmd)) {
        showChangeCenterMapDefault();
      } else if ("delAll".equals(cmd)) {//delete all favorite
        deleteAll();
      } else if ("systemset".equals(cmd)) { //open settings screen
        GlobalState.navigator.show(new SettingsScreen());
      } else if ("back".equals(cmd)) {
        // goBack(false) for "back" and goBack(true) for "prepage" differ only in the flag passed
        // to the navigator.
        GlobalState.navigator.goBack(false);
      } else if ("prepage".equals(cmd)) {//previous page
        GlobalState.navigator.goBack(true);
      } else if ("home".equals(cmd)) {//home
        goHome();
      } else if ("continueload".equals(cmd)) {
        ((MainMidlet) GlobalState.midlet).continueLoad();
      } else if (cmd.indexOf(".xml") != -1) { //open specific page
        openPage(cmd, sc, propnames);
      } else if ("home".equals(cmd)) {
        GlobalState.navigator.show(GlobalState.homePage);
      } else if ("exit".equals(cmd)) {
        GlobalState.midlet.notifyDestroyed();
      } else if ("gpsposition".equals(cmd)) { //GPS position
        gpsPosition();
      } else if ("agree".equals(cmd)) {
        agree();
      } else if ("ota".equals(cmd)) {
        // For "ota", propnames is not a list: it is the single entry name whose hint holds the
        // URL.
        openPlatformUrl(sc, propnames);
      } else if (cmd.indexOf(".do") != -1) {
        String context = cmd.substring(0, cmd.length() - 3);
        if (context.equals("favorite")) { //get favorite info
          favorite();
        } else if (context.equals("favorite_guide")) {
          favoriteGuide();
        } else if (context.equals("favorite_center")) {
          favoriteCenter();
        } else if (context.equals("historydest")) {//get destination history
          loadHistory(false);
        } else if (context.equals("historydest_center")) {
          loadHistory(true);
        }
      }
    } else {
      if ("set".equals(cmd)) {//set parameters
        // Two values mean name and value with the type defaulting to "val". Three values mean
        // name, type and value. Any other count does nothing.
        String[] newParams = parseArgs(params);
        if (newParams.length == 2) {
          applyParamValue(sc, newParams[0], "val", newParams[1]);

        } else if (newParams.length == 3) {
          applyParamValue(sc, newParams[0], newParams[1], newParams[2]);
        }

      } else if ("save".equals(cmd)) {//save parameters
        // One value saves and persists. A second value must be exactly "1" (persist) or "0" (label
        // only), otherwise the script is rejected.
        String[] newParams = parseArgs(params);
        if (newParams.length == 1) {
          saveParam(sc, newParams[0], true);
        } else if (newParams.length == 2) {
          boolean flag = false;
          if ("1".equals(newParams[1])) {
            flag = true;
          } else if ("0".equals(newParams[1])) {
            flag = false;
          } else {
            throw new Exception("Wrong script format! ");
          }
          saveParam(sc, newParams[0], flag);
        }
      } else if ("map".equals(cmd)) { //show map
        // Selects by argument count: 2 gives a plain route, 4 adds remark and time, and 5 adds a
        // center point. Three or six or more names fall back to the default map.
        String[] mapPageParams = StringUtil.split(params, ',');
        if (mapPageParams.length == 2) { //start and dest without center point
          mapRoute(sc, mapPageParams[0], mapPageParams[1]);
        } else if (mapPageParams.length == 4) { //start and dest with remark and time
          mapRouteWithStops(sc, mapPageParams[0], mapPageParams[1], mapPageParams[2], mapPageParams[3]);
        } else if (mapPageParams.length == 5) { //start and dest with center point
          mapRouteWithStopsCenter(sc, mapPageParams[0], mapPageParams[1], mapPageParams[2], mapPageParams[3], mapPageParams[4]);
        } else {
          showMapDefault();
        }
      } else if ("mapits".equals(cmd)) {
        // Acts only when there are exactly two names; any other count does nothing.
        String[] tmp = StringUtil.split(params, ',');
        if (tmp.length == 2) {
          mapIts(sc, tmp[0], tmp[1]);
        }
      } else if ("mapbyguide".equals(cmd)) {
        String[] tmp = StringUtil.split(params, ',');
        if (tmp.length == 2) { //start and dest without center point
          mapByGuide(sc, tmp[0], tmp[1]);
        } else if (tmp.length == 4) { //start and dest with remark and time
          mapByGuideRoute(sc, tmp[0], tmp[1], tmp[2], tmp[3]);
        } else if (tmp.length == 5) { //start and dest with center point
          mapByGuideRouteCenter(sc, tmp[0], tmp[1], tmp[2], tmp[3], tmp[4]);
        } else {
          showGuideMapDefault();
        }
      } else if ("mapbychangecenter".equals(cmd)) {
        String[] tmp = StringUtil.split(params, ',');
        if (tmp.length == 2) { //start and dest without center point
          mapByChangeCenter(sc, tmp[0], tmp[1]);
        } else if (tmp.length == 4) { //start and dest with remark and time
          mapByChangeCenterRoute(sc, tmp[0], tmp[1], tmp[2], tmp[3]);
        } else if (tmp.length == 5) { //start and dest with center point
          mapByChangeCenterRouteCenter(sc, tmp[0], tmp[1], tmp[2], tmp[3], tmp[4]);
        } else {
          showChangeCenterMapDefault();
        }
      } else if ("mapbusstart".equals(cmd)) {
        String[] tmp = StringUtil.split(params, ',');
        if (tmp.length == 2) {
          mapBusStart(sc, tmp[0], tmp[1]);
        }
      } else if ("mapbusend".equals(cmd)) {
        String[] tmp = StringUtil.split(params, ',');
        if (tmp.length == 5) {
          mapBusEnd(sc, tmp[0], tmp[1], tmp[2], tmp[3], tmp[4]);
        }
      } else if ("lmap".equals(cmd)) {
        String[] params2 = StringUtil.split(params, ',');
        // Only the first name is used; any extra names are ignored.
        openLastMap(sc, params2[0]);
      } else if ("dism".equals(cmd)) {
        disableFlag(sc, StringUtil.split(params, ',')[0]);
      } else if ("enm".equals(cmd)) {
        enableFlag(sc, StringUtil.split(params, ',')[0]);
      } else if ("start".equals(cmd)) {
        // The simulation start must be stored before the start/finish page is opened with the same
        // header names.
        setSimulationStart(sc, StringUtil.split(params, ','));
        openPage("guide_startfinish.xml", sc, propnames);
      } else if ("end".equals(cmd)) {
        busStart(sc, StringUtil.split(params, ','));
      } else if ("favo".equals(cmd)) {
        addFavorite(sc, StringUtil.split(params, ','));
      } else if ("edit".equals(cmd)) {
        editFavorite(sc, StringUtil.split(params, ','));
      } else if ("update".equals(cmd)) {
        updateFavorite(sc, StringUtil.split(params, ','));
      } else if ("delff".equals(cmd)) {
        deleteFavorite(sc, StringUtil.split(params, ','));
      } else if ("delfh".equals(cmd)) {
        deleteHistory(sc, StringUtil.split(params, ','));
      } else if ("setTop".equals(cmd)) {
        setTop(sc, StringUtil.split(params, ','));
      } else if ("rs".equals(cmd)) {//round search
        roundSearch(sc, StringUtil.split(params, ','));
      } else if ("sms".equals(cmd)) {
        sendSms(sc, StringUtil.split(params, ','));
      }
    }
  }

  private void roundSearch(ScriptContext sc, String[] path) {
    // The three entry hints go to the page parser as carrier, language and device id, in that
    // order, before roundsearch.xml is parsed from the classpath.
    String operator = ((ItemDescriptor) sc.getEntries().get(path[0])).hint;
    String lang = ((ItemDescriptor) sc.getEntries().get(path[1])).hint;
    String deviceId = ((ItemDescriptor) sc.getEntries().get(path[2])).hint;

    String page = "roundsearch.xml";
    byte[] pageData = StreamUtil.readAll(getClass().getResourceAsStream("/" + page));
    PageParser parser = new PageParser();
    parser.setCarrier(operator);
    parser.setLanguage(lang);
    parser.setDeviceId(deviceId);
    RoundSearchScreen mainPage = new RoundSearchScreen();
    mainPage.setPageData(parser.parsePage(pageData));
    GlobalState.navigator.show(mainPage);
    mainPage = null;

  }

  public void runScript(ScriptContext sc, String clause) {
    try {
      runClauses(sc, clause);
    } catch (Exception e) {
      // Java's precise rethrow lets this compile without a throws clause, because runClauses
      // declares no checked exceptions. The same exception object propagates.
      throw e;
    }
  }

  /**
   * Runs one clause with propnames available for request headers and page parameters. Every
   * exception, including a malformed clause, is discarded.
   */
  public void runScriptSafe(ScriptContext sc, String clause, String propnames) {
    try {
      runScriptCommand(sc, clause, propnames);
    } catch (Exception e) {
    }
  }

  /**
   * Builds a soft-key menu from item names. A group item opens a group; the following items it
   * accepts are collected and wrapped in a new ScriptAction that carries the group's title. For
   * "g,a,b,c" where g accepts a and b but not c, the result is [group(a,b), c]. A group header
   * with no accepted followers adds nothing. Every name must resolve, or isGroup throws
   * NullPointerException.
   */
  public SoftKeyMenu createMenu(String menuItems, String rightItem,
                           String leftItem, ScriptContext sc, SelectionListener listener) {
    SoftKeyMenu result = new SoftKeyMenu(listener);
    if (menuItems != null) {
      String[] itemNames = StringUtil.split(menuItems, ',');
      ScriptAction group = null;
      Vector temp = null;
      for (int i = 0; i < itemNames.length; i++) {
        ScriptAction action = (ScriptAction) sc.getItemsByName().get(itemNames[i]);
        if (action.isGroup()) {
          // A new header closes the previous group first, so its collected items are added before
          // anything that follows.
          if (group != null && temp != null) {
            ScriptAction actgrp = new ScriptAction(group.getTitle(), null, null);
            for (int j = 0; j < temp.size(); j++) {
              actgrp.addItem((ToggleItem) temp.elementAt(j));
            }
            result.getMenuItems().add(actgrp);
            temp = null;
            actgrp = null;
          }
          group = action;
        } else if (group != null && group.accepts(action)) {
          if (temp == null) {
            temp = new Vector(5);
          }
          temp.addElement(action);
          // The loop is about to end, so the open group is added here; otherwise its items would
          // be lost.
          if (i == itemNames.length - 1) {
            ScriptAction actgrp = new ScriptAction(group.getTitle(), null, null);
            for (int j = 0; j < temp.size(); j++) {
              actgrp.addItem((ToggleItem) temp.elementAt(j));
            }
            result.getMenuItems().add(actgrp);
            temp = null;
            group = null;
          }
        } else {
          // The pending group is added before the plain item, so the menu keeps the order of the
          // names.
          if (group != null && temp != null) {
            ScriptAction actgrp = new ScriptAction(group.getTitle(), null, null);
            for (int j = 0; j < temp.size(); j++) {
              actgrp.addItem((ToggleItem) temp.elementAt(j));
            }
            result.getMenuItems().add(actgrp);
            temp = null;
            group = null;
          }
          result.getMenuItems().add(action);
        }
      }
    } else {
      // Without a list of names, the items are taken from the context's existing menu, if it has
      // one.
      if (sc.getMenu() != null) {
        result.setMenuItems(sc.getMenu().getMenuItems());
      }
    }
    // Each soft key is either looked up by name or inherited from the context's current menu.
    if (leftItem != null) {
      result.setLeftItem((ToggleItem) sc.getItemsByName().get(leftItem));
    } else {
      if (sc.getMenu() != null) {
        result.setLeftItem(sc.getMenu().getLeftItem());
      }
    }
    if (rightItem != null) {
      result.setRightItem((ToggleItem) sc.getItemsByName().get(rightItem));
    } else {
      if (sc.getMenu() != null) {
        result.setRightItem(sc.getMenu().getRightItem());
      }
    }
    return result;
  }

  /**
   * Only four names are recognised: "city" sets the carrier, "ric" or "ic" sets the language (the
   * later one in the list wins), and "pn" sets the device id. Anything unset goes to the parser as
   * null. For "city,ic", the carrier is the city hint, the language is the ic hint, and the device
   * id is null.
   */
  public void openPage(String page, ScriptContext sc, String propnames) {
    Object pm = null;
    String operator = null;
    String lang = null;
    String deviceId = null;
    if (sc != null && propnames != null) {
      String[] otherParams = StringUtil.split(propnames, ',');
      for (int i = 0; i < otherParams.length; i++) {
        if (otherParams[i].equals("city")) {
          pm = sc.getEntries().get(otherParams[i]);
          operator = ((ItemDescriptor) pm).hint;
        } else if (otherParams[i].equals("ric")) {
          pm = sc.getEntries().get(otherParams[i]);
          lang = ((ItemDescriptor) pm).hint;
        } else if (otherParams[i].equals("ic")) {
          pm = sc.getEntries().get(otherParams[i]);
          lang = ((ItemDescriptor) pm).hint;
        } else if (otherParams[i].equals("pn")) {
          pm = sc.getEntries().get(otherParams[i]);
          deviceId = ((ItemDescriptor) pm).hint;
        }
      }
    }
    // The page is read as a classpath resource under the root, so "a.xml" loads "/a.xml".
    byte[] pageData = StreamUtil.readAll(getClass().getResourceAsStream("/" + page));
    PageParser parser = new PageParser();
    parser.setCarrier(operator);
    parser.setLanguage(lang);
    parser.setDeviceId(deviceId);
    RoundSearchScreen mainPage = new RoundSearchScreen();
    mainPage.setPageData(parser.parsePage(pageData));
    GlobalState.navigator.show(mainPage);
    mainPage = null;
    pm = null;
  }

  /**
   * The home page is built and loaded only when no cached one exists, which is the case at first
   * use and after saveParam stores "city".
   */
  public void goHome() {
    boolean isNeedParsePage = false;
    if (GlobalState.homePage == null) {
      isNeedParsePage = true;
    }
    if (isNeedParsePage) {
      GlobalState.homePage = new PageController();
      GlobalState.homePage.loadPage();
    }
    GlobalState.navigator.show(GlobalState.homePage);
    // The navigation controller is cleared only after the home page is shown.
    NavigationController.getInstance().clear(); // clean route
  }

  /**
   * Splits set/save arguments while keeping commas that belong to the value. When a single quote
   * is present, everything from the first to the last single quote becomes the final element, and
   * the text before it is split on commas to give the leading elements.
   */
  private String[] parseArgs(String strArgs) {
    String[] result = null;
    int firstQuoteIndex = strArgs.indexOf('\'');
    if (firstQuoteIndex > -1) {
      String a = strArgs.substring(0, firstQuoteIndex).trim();
      String[] tmp = StringUtil.split(a, ',');
      result = new String[tmp.length + 1];
      for (int i = 0; i < tmp.length; i++) {
        result[i] = tmp[i];
      }
      int lastQuoteIndex = strArgs.lastIndexOf('\'');
      result[result.length - 1] = strArgs.substring(firstQuoteIndex + 1, lastQuoteIndex);
    } else {
      // Without single quotes, more than three comma pieces means the value itself contained
      // commas.
      result = StringUtil.split(strArgs, ',');
      if (result.length > 3) {//exist ',' in val
        Object[] fake = null;
        // A quote in the second piece means that piece opens the value, so the result is just name
        // and value. Otherwise the result is name, type and value.
        if (result[1].indexOf("'") != -1 || result[1].indexOf("\"") != -1) {
          fake = new Object[2];
          fake[0] = result[0];
        } else {
          fake = new Object[3];
          fake[0] = result[0];
          fake[1] = result[1];
        }
        firstQuoteIndex = strArgs.indexOf("'");
        if (firstQuoteIndex == -1) {
          firstQuoteIndex = strArgs.indexOf("\"");
        }
        // For n,"a,b,c" the first double quote is at index 2, so the value is the text from index
        // 3 up to the final character, which is dropped: a,b,c.
        if (firstQuoteIndex != -1) {
          fake[fake.length - 1] = strArgs.substring(firstQuoteIndex + 1, strArgs.length() - 1);
        } else {
          // Unquoted case. For "n,val,a,b", the last kept argument is "val" and its last character
          // is 'l'. The search for "l," after the first comma finds index 4, so lastCharofLast is
          // 5 and the value is the substring from 6, which is "a,b".
          String temp = (String) fake[fake.length - 2];
          int lastCharIdx = temp.length() - 1;
          char lastChar = temp.charAt(lastCharIdx);
          int lastCharofLast = strArgs.indexOf(lastChar + ",", strArgs.indexOf(',') + 1) + 1;
          fake[fake.length - 1] = strArgs.substring(lastCharofLast + 1);
        }
        result = new String[fake.length];
        for (int i = 0; i < result.length; i++) {
          result[i] = (String) fake[i];
        }
        fake = null;
      } else {//no ',' in val
        // With at most three pieces and a quoted second piece, only the first two are kept, and
        // the quote characters are removed from the second. For example, n,"v" gives ["n","v"].
        if (result.length > 1 && (result[1].indexOf("'") != -1 || result[1].indexOf("\"") != -1)) {
          String[] temp = new String[2];
          temp[0] = result[0];
          temp[1] = result[1].substring(1, result[1].length() - 1);
          result = temp;
          temp = null;
        }
      }
    }
    return result;
  }

  /**
   * Five names are required; fewer throw ArrayIndexOutOfBoundsException before the try block is
   * reached. Remark and time default to "" when their entries are missing. At exactly 20 stored
   * favorites the first one is replaced instead of adding another. Store failures are discarded.
   */
  private void addFavorite(ScriptContext sc, String[] temp) {
    String operator = ((ItemDescriptor) sc.getEntries().get(temp[0])).hint;
    String lang = ((ItemDescriptor) sc.getEntries().get(temp[1])).hint;
    String deviceId = ((ItemDescriptor) sc.getEntries().get(temp[2])).hint;
    String remark = "";
    if (sc.getEntries().get(temp[3]) != null) {
      remark = ((ItemDescriptor) sc.getEntries().get(temp[3])).hint;
    }
    String time = "";
    if (sc.getEntries().get(temp[4]) != null) {
      time = ((ItemDescriptor) sc.getEntries().get(temp[4])).hint;
    }
    RouteRecord saveRouteRecord = new RouteRecord(operator, lang, deviceId, remark, time);
    try {
      if (FavoriteManager.getInstance().getItemCount() == 20) {
        FavoriteManager.getInstance().addOrReplaceFirst(saveRouteRecord);
      } else {
        FavoriteManager.getInstance().addItem(saveRouteRecord);
      }
    } catch (Exception e) {
    }
  }

  /**
   * All four entries must exist. The favorites list page is rebuilt afterwards so that it shows
   * the change.
   */
  private void updateFavorite(ScriptContext sc, String[] temp) {
    String operator = ((ItemDescriptor) sc.getEntries().get(temp[0])).hint;
    String lang = ((ItemDescriptor) sc.getEntries().get(temp[1])).hint;
    String deviceId = ((ItemDescriptor) sc.getEntries().get(temp[2])).hint;
    String remark = ((ItemDescriptor) sc.getEntries().get(temp[3])).hint;
    FavoriteManager.getInstance().updateItem(operator, lang, deviceId, remark);
    favorite();
  }

  /**
   * The entry's hint is the id of the favorite to remove.
   */
  private void deleteFavorite(ScriptContext sc, String[] temp) {
    String id = ((ItemDescriptor) sc.getEntries().get(temp[0])).hint;
    FavoriteManager.getInstance().deleteItem(id);
  }

  /**
   * The entry's hint is the id of the history record to remove.
   */
  private void deleteHistory(ScriptContext sc, String[] temp) {
    String id = ((ItemDescriptor) sc.getEntries().get(temp[0])).hint;
    HistoryManager.getInstance().deleteById(id);
  }

  /**
   * The entry's hint is the id of the favorite to move to the top.
   */
  private void setTop(ScriptContext sc, String[] temp) {
    String id = ((ItemDescriptor) sc.getEntries().get(temp[0])).hint;
    FavoriteManager.getInstance().setTopById(id);
  }

  /**
   * The edit form is generated as XML for the id and parsed with the parser's default carrier,
   * language and device id.
   */
  private void editFavorite(ScriptContext sc, String[] temp) {
    String id = ((ItemDescriptor) sc.getEntries().get(temp[0])).hint;
    byte[] xmldata = FavoriteManager.getInstance().buildEditXml(id);
    PageParser parser = new PageParser();
    RoundSearchScreen mainPage = new RoundSearchScreen();
    mainPage.setPageData(parser.parsePage(xmldata));
    GlobalState.navigator.show(mainPage);

  }

  /**
   * List variant with the first builder flag set; the three favorite lists differ only in these
   * two flags.
   */
  private void favoriteCenter() {
    byte[] xmldata = FavoriteManager.getInstance().buildListXml(true, false);
    PageParser parser = new PageParser();
    RoundSearchScreen mainPage = new RoundSearchScreen();
    mainPage.setPageData(parser.parsePage(xmldata));
    GlobalState.navigator.show(mainPage);
  }

  /**
   * List variant with the second builder flag set.
   */
  private void favoriteGuide() {
    byte[] xmldata = FavoriteManager.getInstance().buildListXml(false, true);
    PageParser parser = new PageParser();
    RoundSearchScreen mainPage = new RoundSearchScreen();
    mainPage.setPageData(parser.parsePage(xmldata));
    GlobalState.navigator.show(mainPage);
  }

  /**
   * List variant with both builder flags cleared.
   */
  public void favorite() {
    byte[] xmldata = FavoriteManager.getInstance().buildListXml(false, false);
    PageParser parser = new PageParser();
    RoundSearchScreen mainPage = new RoundSearchScreen();
    mainPage.setPageData(parser.parsePage(xmldata));
    GlobalState.navigator.show(mainPage);
  }

  /**
   * Produces the same page as loadHistory(false).
   */
  public void historyDest() {
    byte[] xmldata = HistoryManager.getInstance().buildXml(false);
    PageParser parser = new PageParser();
    RoundSearchScreen mainPage = new RoundSearchScreen();
    mainPage.setPageData(parser.parsePage(xmldata));
    GlobalState.navigator.show(mainPage);
  }

  /**
   * The first three names are required. Remark and time are read only when the array is long
   * enough. The cache is written with the destination before the start. The destination hint,
   * decoded by Codec and labelled with its name, becomes the simulation start.
   */
  private void setSimulationStart(ScriptContext sc, String[] temp) {
    String begin = ((ItemDescriptor) sc.getEntries().get(temp[0])).hint;
    String end = ((ItemDescriptor) sc.getEntries().get(temp[1])).hint;
    String endName = ((ItemDescriptor) sc.getEntries().get(temp[2])).hint;
    String remark = null;
    if (temp.length > 3) {
      remark = ((ItemDescriptor) sc.getEntries().get(temp[3])).hint;
    }
    String time = null;
    if (temp.length > 4) {
      time = ((ItemDescriptor) sc.getEntries().get(temp[4])).hint;
    }
    Cache.storeWithName(end, begin, endName, remark, time);    //save route history of destination and start point

    int[] destCoord = Codec.decode(end);
    MapPoint finish = new MapPoint(destCoord[0], destCoord[1]);
    finish.label = endName;
    NavigationController.getInstance().setStart(finish, true);    //set the simulation's start
  }

  /**
   * The screen is shown before its target is set. temp[1] and temp[2] must resolve here, and
   * temp[0] is needed later by addHistory. The cache is written twice: once here without remark or
   * time, and again inside addHistory.
   */
  private void busStart(ScriptContext sc, String[] temp) {
    RouteScreen pg = new RouteScreen();
    GlobalState.navigator.show(pg);
    String end = ((ItemDescriptor) sc.getEntries().get(temp[1])).hint;
    String endName = ((ItemDescriptor) sc.getEntries().get(temp[2])).hint;
    int[] destCoord = Codec.decode(end);
    String remark = null;
    String time = null;
    Cache.store(end, endName, remark, time);    //save route history of destination and start point
    MapPoint finish = new MapPoint(destCoord[0], destCoord[1]);
    finish.label = endName;
    // The target's flag follows whether navigation is currently simulated.
    if (NavigationController.getInstance().isSimulated()) {
      pg.setTarget(finish, true);    //set finish point
    } else {
      pg.setTarget(finish, false);
    }
    addHistory(sc, temp);    //save destination history
  }

  /**
   * Same record layout as setSimulationStart. At exactly 20 entries pushEntry is used instead of
   * addEntry. Store failures are discarded.
   */
  private void addHistory(ScriptContext sc, String[] temp) {
    String begin = ((ItemDescriptor) sc.getEntries().get(temp[0])).hint;
    String end = ((ItemDescriptor) sc.getEntries().get(temp[1])).hint;
    String endName = ((ItemDescriptor) sc.getEntries().get(temp[2])).hint;
    String remark = null;
    if (temp.length > 3) {
      remark = ((ItemDescriptor) sc.getEntries().get(temp[3])).hint;
    }
    String time = null;
    if (temp.length > 4) {
      time = ((ItemDescriptor) sc.getEntries().get(temp[4])).hint;
    }
    Cache.storeWithName(end, begin, endName, remark, time);    //save route history of destination and start point
    RouteRecord saveRouteRecord = new RouteRecord(begin, end, endName, remark, time);
    try {
      if (HistoryManager.getInstance().size() == 20) {
        HistoryManager.getInstance().pushEntry(saveRouteRecord);
      } else {
        HistoryManager.getInstance().addEntry(saveRouteRecord);
      }
    } catch (Exception e) {
    }
  }

  /**
   * String-based twin of addHistory, used by navPay, where the values do not come from context
   * entries.
   */
  private void saveRoute(String begin, String end, String endName, String remark, String time) {
    Cache.storeWithName(end, begin, endName, remark, time);
    RouteRecord saveRouteRecord = new RouteRecord(begin, end, endName, remark, time);
    try {
      if (HistoryManager.getInstance().size() == 20) {
        HistoryManager.getInstance().pushEntry(saveRouteRecord);
      } else {
        HistoryManager.getInstance().addEntry(saveRouteRecord);
      }
    } catch (Exception e) {
    }
  }

  /**
   * The flag is passed straight to the history XML builder; the resulting page is parsed with
   * default parser settings.
   */
  private void loadHistory(boolean isOnCenter) {
    byte[] xmldata = HistoryManager.getInstance().buildXml(isOnCenter);
    PageParser parser = new PageParser();
    RoundSearchScreen mainPage = new RoundSearchScreen();
    mainPage.setPageData(parser.parsePage(xmldata));
    GlobalState.navigator.show(mainPage);
  }

  private void gpsPosition() {
    // State 1 is the only state that opens the search page. The live GPS fix, encoded by Codec, is
    // preferred; otherwise the last stored code is used. It is passed to the parser as its
    // language value.
    if (GlobalState.gpsTracker != null && GlobalState.gpsTracker.getState() == 1) {
      String page = "roundsearch.xml";
      byte[] pageData = StreamUtil.readAll(getClass().getResourceAsStream("/" + page));
      PageParser parser = new PageParser();
      String coordinate = GlobalState.lastIcode;
      if (GlobalState.gpsData != null) {
        coordinate = Codec.encode(GlobalState.gpsData.point.x, GlobalState.gpsData.point.y);
      }
      parser.setLanguage(coordinate);
      RoundSearchScreen mainPage = new RoundSearchScreen();
      mainPage.setPageData(parser.parsePage(pageData));
      GlobalState.navigator.show(mainPage);

      mainPage = null;
      pageData = null;
      parser = null;
    } else {
      ((RoundSearchScreen) GlobalState.currentScreen).onEnter();
      // The current screen must be a RoundSearchScreen, otherwise the cast throws
      // ClassCastException. A request with no URL is created only so its progress display can show
      // the wait message.
      HttpRequest wm = new HttpRequest(null);
      wm.getProgress().setLabel("GPS正在进行定位...\r\r请将手机放置在车辆前挡风玻璃下\r或在室外空阔地静候...");
      GlobalState.navigator.showNetworkResult(wm);
      // Only state -1 starts the GPS; the state is then set to 4, so later calls do not start it
      // again.
      if (GlobalState.gpsTracker.getState() == -1) {
        Platform.getInstance().startGps();
        GlobalState.gpsTracker.setState((byte) 4);
      }
    }
  }

  private void agree() {
    // Stores a single zero byte under "isdeclare" before showing the home page.
    SystemStore.getInstance().save("isdeclare", new byte[]{0x00});
    goHome();
  }

  private void openPlatformUrl(ScriptContext sc, String propnames) {
    ItemDescriptor pm = (ItemDescriptor) sc.getEntries().get(propnames);
    String upr = pm.hint;
    try {
      // On success the home page is shown and the midlet is destroyed. If the platform rejects the
      // URL, an error alert is shown and the application keeps running.
      GlobalState.midlet.platformRequest(upr);
      goHome();
      GlobalState.midlet.notifyDestroyed();
    } catch (ConnectionNotFoundException e) {
      e.printStackTrace();
      GlobalState.navigator.showAlert(null, null, null, AlertType.ERROR, "网络连接失败");
    }
  }

  /**
   * Blocks the calling thread, polling the sender every 50 ms on this object's monitor until it is
   * idle. Success returns; failure shows an alert and throws IllegalStateException. Interruptions
   * are printed and the polling continues.
   */
  private void sendSms(ScriptContext sc, String[] temp) {
    String bnumber = ((ItemDescriptor) sc.getEntries().get(temp[0])).hint;
    String smsText = ((ItemDescriptor) sc.getEntries().get(temp[1])).hint;
    SmsSender.getInstance().enqueue(bnumber, smsText);
    while (true) {
      try {
        synchronized (this) {
          this.wait(50);
        }
        if (SmsSender.getInstance().isIdle()) {
          if (SmsSender.getInstance().isSendSucceeded()) {
            break;
          } else {
            GlobalState.navigator.showAlert(null, null, null, AlertType.ERROR, "短信发送失败");
            throw new IllegalStateException("SMS state error.");
          }
        }
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  public void navPay(String repeat, String dest, String finalRoute, String busRouteName, String busRouteTime, String burl) {
    // Reuses the current screen if it is already a RouteScreen; otherwise it creates one and shows
    // it.
    final BaseScreen currentScreen = GlobalState.screens.getCurrentScreen();
    RouteScreen mapPage = null;
    if (currentScreen != null && currentScreen instanceof RouteScreen) {
      mapPage = (RouteScreen) currentScreen;
    } else {
      mapPage = new RouteScreen();
      GlobalState.screens.showScreen(mapPage, false);
    }

    int[] destCoord = Codec.decode(dest);

    Cache.store(dest, finalRoute, null, null);
    MapPoint finish = new MapPoint(destCoord[0], destCoord[1]);
    finish.label = finalRoute;
    if (NavigationController.getInstance().isSimulated()) {
      mapPage.setTarget(finish, true);
    } else {
      mapPage.setTarget(finish, false);
    }

    // An empty or null route name triggers a location lookup on the screen. Otherwise the route is
    // saved with repeat as the start, the bus route name as the remark, and the bus route time as
    // the time.
    if (finalRoute == null || (finalRoute != null && finalRoute.equals(""))) {
      mapPage.fetchLocationInfo();
    } else {
      saveRoute(repeat, dest, finalRoute, busRouteName, busRouteTime);
    }

    // burl must be a decimal number, otherwise NumberFormatException is thrown after the screen
    // has already been updated.
    RequestTimer.getInstance().setMinInterval("/navi/pay", Long.parseLong(burl));
  }

  /**
   * Redraws the ITS map, then sets the minimum interval that execNetRequest checks before sending
   * "/tmc/bj" requests.
   */
  public void tmcRequest(String burl) {
    showItsMap();
    RequestTimer.getInstance().setMinInterval("/tmc/bj", Long.parseLong(burl));
  }

  // Lets checked script errors pass through methods without a throws clause.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // T is erased at runtime, so this cast performs no check, and the original throwable, checked
    // or unchecked, is thrown unchanged. The RuntimeException return type is never produced; it
    // only lets callers write throw rethrow(e).
    throw (T) thrown;
  }
}
