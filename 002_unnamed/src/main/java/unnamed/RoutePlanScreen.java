/*
 * Navigation page that shows guidance as a list (GuidanceListView) while a RouteScreen controller
 * holds the map view. Most button, network and guidance events are forwarded to the controller,
 * and GlobalState.navigator then shows either the controller or this page. onShow saves the
 * navigator's padding and item gap, sets both to zero, adds the list and registers this page for
 * GPS, map and session callbacks. onHide restores the saved values, so it relies on onShow having
 * run first. Loaded route data and status updates go to both the list and the controller.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

public class RoutePlanScreen extends NaviPage implements StatusListener, MapListener {

  private GuidanceListView guidanceList = null;

  private int savedPadding;

  private int savedItemGap;

  private RouteScreen routeController = null;

  public RoutePlanScreen(RouteScreen controller) {
    this.routeController = controller;
    this.guidanceList = new GuidanceListView(this);
  }

  /**
   * Handles the three route buttons itself and passes any other component to the base page.
   */
  public void onSelect(ToggleItem component) {
    if (this.threeDButton == component) {
      this.showMapMode();
    } else if (this.cancelRouteButton == component) {
      this.cancelRoute();
    } else if (this.stopOffRouteButton == component) {
      this.onStopClicked();
    } else {
      super.onSelect(component);
    }
  }

  private void showMapMode() {
    // Before returning to the map, puts the controller into its alternate view: the transfer page
    // for mode 3 or the off-route view for mode 4. Other modes are shown unchanged.
    if (this.routeController.getViewMode() == 3) {
      this.routeController.showTransferPageAlt();
    } else if (this.routeController.getViewMode() == 4) {
      this.routeController.showOffRouteStateAlt();
    }
    GlobalState.navigator.show(this.routeController);
  }

  public GuidanceListView getGuidanceList() {
    return this.guidanceList;
  }

  /**
   * Order: base cancellation first, then the controller is shown, reset to its main menu and
   * refreshed.
   */
  protected void cancelRoute() {
    super.cancelRoute();
    GlobalState.navigator.show(this.routeController);
    this.routeController.showMainMenu();
    this.routeController.refreshState();
  }

  public void onSelectionChanged(int width, int height) {
    super.onSelectionChanged(width, height);
  }

  /**
   * Reuses the request held by NavigationController, labels its progress bar "route planning in
   * progress", and lets the screen show its progress.
   */
  protected void startReroute() {
    super.startReroute();
    HttpRequest request
            = NavigationController.getInstance().getRouteModel();
    ProgressBar label = request.getProgress();
    label.setLabel("正在进行路线规划...");
    this.screen.showNetworkResult(request);
  }

  protected void onStopClicked() {
    this.routeController.onStopClicked();
    GlobalState.navigator.show(this.routeController);
  }

  public void onStart() {
    super.onStart();
    this.routeController.setOffRouteEnabled(true);
  }

  public void setOffRouteEnabled(boolean flag) {
    super.setOffRouteEnabled(flag);
    this.guidanceList.setOverlay(flag);
  }

  public void onHide() {
    // Puts back the layout values saved in onShow before the base page hides.
    this.screen.setTimerEnabled(false);
    this.screen.setPadding(this.savedPadding);
    this.screen.setItemGap(this.savedItemGap);
    super.onHide();
  }

  public void onShow(ScreenNavigator navigator) {
    super.onShow(navigator);
    navigator.setTimerEnabled(true);
    navigator.setBackgroundImage(null);
    // Saved before being set to zero; otherwise onHide would restore zeros.
    this.savedPadding = navigator.getPadding();
    this.savedItemGap = navigator.getItemGap();
    navigator.setTitle(null);
    navigator.setItemGap(0);
    navigator.setPadding(0);
    // The list fills the screen width and the inner height left once the title is cleared.
    this.guidanceList.setScreenSize(navigator.getScreenWidth(), navigator.getInnerHeight());
    this.guidanceList.setActive(true);
    navigator.addItem(this.guidanceList);
    this.registerGpsCallback();
    AppState.session.setMapListener(this);
    AppState.session.setHandler(this);
  }

  public void onFinish() {
    this.routeController.onFinish();
    GlobalState.navigator.show(this.routeController);
  }

  public void onCancel() {
    this.routeController.onCancel();
    GlobalState.navigator.show(this.routeController);
  }

  /**
   * onStop and onPause show this page again, while onFinish and onCancel return to the controller.
   */
  public void onStop() {
    this.routeController.onStop();
    GlobalState.navigator.show(this);
  }

  public void onPause() {
    this.routeController.onPause();
    GlobalState.navigator.show(this);
  }

  public void onError(int errorCode, String errorMsg) {
    String message;
    // 408 (request timeout) gives a timeout message and any other code a general connection
    // failure. Both raise an error alert and queue the voice prompt key w:rutcalcerror.
    if (errorCode == 408) {
      message = "网络连接超时";
    } else {
      message = "网络连接失败";
    }
    this.screen.showAlert(null, null, null, AlertType.ERROR, message);
    AppState.session.voicePrompts.post("w:rutcalcerror");
  }

  public void onResume() {
  }

  public void onRetry() {
    this.routeController.onRetry();
  }

  private void registerGpsCallback() {
    ((GpsTracker) Platform.getInstance().getGpsTracker()).setCallback(this);
  }

  public void onProgress(int i) {
    // Narrowed to a byte, so values above 127 wrap, for example 200 becomes -56.
    GlobalState.gpsIcon.setStatus((byte) i);
  }

  public void onResult(GpsData gpsData) {
    // GPS fixes reach the poll timer only in view modes 2 and 4; other modes drop them.
    if (this.routeController.getViewMode() == 2 || this.routeController.getViewMode() == 4) {
      AppState.session.pollTimer.processUpdate(gpsData);
    }
  }

  protected void showOffRouteState() {
    // Relabels the 3D button to "map mode" before the base page shows its alternate state.
    this.threeDButton.setLabel("地图模式");
    super.showOffRouteState();
  }

  protected void showTransferPage() {
    this.threeDButton.setLabel("地图模式");
    super.showTransferPage();
  }

  public void onLoaded(RecordHeader[] segments, ReadResult[] nodes) {
    this.guidanceList.onLoaded(segments, nodes);
    this.routeController.onLoaded(segments, nodes);
  }

  public void onStatus(int code, String text, int first, int second, int third,
                       int fourth) {
    this.guidanceList.onStatus(code, text, first, second, third, fourth);
    this.routeController.onStatus(code, text, first, second, third, fourth);
  }

  /**
   * Guidance is over: the list offers only the way back to the map.
   */
  public void resetMenu() {
    // Replaces the menu with a new one that holds only the 3D button on the right.
    this.menu = new SoftKeyMenu(this);
    this.menu.setRightItem(this.threeDButton);
    refreshState();
  }

  public void refreshRoutePanel() {
    // Has the controller's map canvas recompute its scroll.
    this.routeController.getMapCanvas().recomputeScroll();
  }

}
