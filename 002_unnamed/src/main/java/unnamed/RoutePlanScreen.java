package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Image;

public class RoutePlanScreen extends NaviPage implements StatusListener, MapListener {

  private NavigationScreen mapView = null;

  private int savedX;

  private int savedY;

  private RouteScreen routeController = null;

  public RoutePlanScreen(RouteScreen controller) {
    this.routeController = controller;
    this.mapView = new NavigationScreen(this);
  }

  public void onSelect(ToggleItem component) {
    if (this.threeDButton == component) {
      this.dispatchController();
    } else if (this.cancelRouteButton == component) {
      this.refreshViews();
    } else if (this.stopOffRouteButton == component) {
      this.onStopClicked();
    } else {
      super.onSelect(component);
    }
  }

  private void dispatchController() {
    if (this.routeController.getViewMode() == 3) {
      this.routeController.showTransferPageAlt();
    } else if (this.routeController.getViewMode() == 4) {
      this.routeController.showOffRouteStateAlt();
    }
    GlobalState.navigator.show(this.routeController);
  }

  public NavigationScreen getMapView() {
    return this.mapView;
  }

  protected void refreshViews() {
    super.refreshViews();
    GlobalState.navigator.show(this.routeController);
    this.routeController.showMainMenu();
    this.routeController.refreshState();
  }

  public void onSelectionChanged(int width, int height) {
    super.onSelectionChanged(width, height);
  }

  protected void startReroute() {
    super.startReroute();
    HttpRequest request
            = RouteGuidance2.getInstance().getRouteModel();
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
    this.mapView.setOverlay(flag);
  }

  public void onHide() {
    this.screen.setTimerEnabled(false);
    this.screen.setPadding(this.savedX);
    this.screen.setItemGap(this.savedY);
    super.onHide();
  }

  public void onShow(ScreenNavigator js) {
    super.onShow(js);
    js.setTimerEnabled(true);
    js.setBackgroundImage((Image) null);
    this.savedX = js.getPadding();
    this.savedY = js.getItemGap();
    js.setTitle((String) null);
    js.setItemGap(0);
    js.setPadding(0);
    this.mapView.setScreenSize(js.getScreenWidth(), js.getInnerHeight());
    this.mapView.setActive(true);
    js.addItem(this.mapView);
    this.registerGpsCallback();
    Analytics.instance.setMapListener(this);
    Analytics.instance.setHandler(this);
  }

  public void onFinish() {
    this.routeController.onFinish();
    GlobalState.navigator.show(this.routeController);
  }

  public void onCancel() {
    this.routeController.onCancel();
    GlobalState.navigator.show(this.routeController);
  }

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
    if (errorCode == 408) {
      message = "网络连接超时";
    } else {
      message = "网络连接失败";
    }
    this.screen.showAlert(null, null, null, AlertType.ERROR, message);
    Analytics.instance.voicePrompts.log("w:rutcalcerror");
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
    GlobalState.gpsIcon.setStatus((byte) i);
  }

  public void onResult(GpsData gpsData) {
    if (this.routeController.getViewMode() == 2 || this.routeController.getViewMode() == 4) {
      Analytics.instance.pollTimer.processUpdate(gpsData);
    }
  }

  protected void showOffRouteState() {
    this.threeDButton.setLabel("地图模式");
    super.showOffRouteState();
  }

  protected void showTransferPage() {
    this.threeDButton.setLabel("地图模式");
    super.showTransferPage();
  }

  public void onLoaded(RecordHeader[] segments, ReadResult[] nodes) {
    this.mapView.onLoaded(segments, nodes);
    this.routeController.onLoaded(segments, nodes);
  }

  public void onStatus(int code, String text, int first, int second, int third,
                       int fourth) {
    this.mapView.onStatus(code, text, first, second, third, fourth);
    this.routeController.onStatus(code, text, first, second, third, fourth);
  }

  /**
   * Guidance is over: the list offers only the way back to the map.
   */
  public void resetMenu() {
    this.menu = new SoftKeyMenu(this);
    this.menu.setRightItem(this.threeDButton);
    refreshState();
  }

  public void refreshRoutePanel() {
    this.routeController.getMapCanvas().recomputeScroll();
  }

}
