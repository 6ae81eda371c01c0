/*
 * Drives the navigation screen's soft-key menus and its reactions to navigation progress events.
 * Each show/switch method builds its SoftKeyMenu once, assigns it to the inherited menu field and
 * calls refreshState to push it to the screen. Button selections and ProgressListener callbacks
 * call into NavigationController and post voice prompt keys. A static timer runs StatusReportTask
 * periodically while off-route handling is enabled. The rerouting flag links startReroute to
 * onPause and keeps the start prompt from playing during a reroute.
 */
package unnamed;

import java.util.Timer;

public class NaviPage extends BaseScreen implements ProgressListener  {
	/**
	 * 开始导航
	 */
	protected ToggleItem startNavButton = new ToggleItem("开始导航");
	/**
	 * 自身位置
	 */
	protected ToggleItem ownLocationButton = new ToggleItem("自身位置");
	/**
	 * 更多
	 */
	protected ToggleItem moreButton = new ToggleItem("更多");
	/**
	 * 添加收藏
	 */
	protected ToggleItem favoriteButton = new ToggleItem("添加收藏");
	/**
	 * 周边搜索
	 */
	protected ToggleItem nearbySearchButton = new ToggleItem("周边搜索");
	/**
	 * 模拟导航起点
	 */
	protected ToggleItem simulateStartButton = new ToggleItem("模拟导航起点");
	/**
	 * 回主菜单
	 */
	protected ToggleItem mainMenuButton = new ToggleItem("回主菜单");
	/**
	 * 查看详细
	 */
	protected ToggleItem detailsButton = new ToggleItem("查看详细");
	/**
	 * 模拟导航
	 */
	protected ToggleItem simulateNaviButton = new ToggleItem("模拟导航");
	/**
	 * 取消线路
	 */
	protected ToggleItem cancelRouteButton = new ToggleItem("取消线路");
	/**
	 * 导航
	 */
	protected ToggleItem naviButton = new ToggleItem("导航");
	/**
	 * 跳过
	 */
	protected ToggleItem skipButton = new ToggleItem("跳过");
	/**
	 * 停止
	 */
	protected ToggleItem stopTransferButton = new ToggleItem("停止");
	/**
	 * 换乘起点
	 */
	protected ToggleItem busStartButton = new ToggleItem("换乘起点");
	/**
	 * 开始换乘
	 */
	protected ToggleItem busRouteButton = new ToggleItem("开始换乘");
	/**
	 * 停止
	 */
	protected ToggleItem stopOffRouteButton = new ToggleItem("停止");
	/**
	 * 偏航计算
	 */
	protected ToggleItem offRouteCalcButton = new ToggleItem("偏航计算");
	/**
	 * 3D模式
	 */
	protected ToggleItem threeDButton = new ToggleItem("3D模式");
	/**
	 * 回导航
	 */
	protected ToggleItem backToNavButton = new ToggleItem("回导航");

	protected SoftKeyMenu mainState = null;
	/**
	 * 模拟导航菜单
	 */
	protected SoftKeyMenu simulateState = null;
	/**
	 * 换乘菜单
	 */
	protected SoftKeyMenu transferState = null;
	/**
	 * 偏航菜单
	 */
	protected SoftKeyMenu offRouteState = null;
	/**
	 * 后退菜单
	 */
	protected SoftKeyMenu backState = null;
	protected SoftKeyMenu nearbyState = null;
	protected SoftKeyMenu detailState = null;
	
	/**
	 * Static, so it is shared by every NaviPage instance; null means no periodic report is
	 * scheduled.
	 */
	private static Timer refreshTimer = null;
	
	/**
	 * Set by startReroute and cleared by onStart and checkOffRoute; onPause reads it.
	 */
	protected boolean rerouting = false;
	
	/**
	 * Period between StatusReportTask runs; the first run is scheduled with zero delay.
	 */
	private int refreshIntervalMs = 10000;

	public NaviPage() {
		super();
		// The enabled state is static on SoftKeyMenu, so constructing a page switches it off
		// globally until setOffRouteEnabled(true).
		SoftKeyMenu.setEnabled(false);
	}

	/**
	 * 设置模拟导航状态
	 * @param start
	 */
	protected void switchSimulation(boolean start) {
		// Built only once, and the cancel-route item is added only at creation; later calls change
		// only the soft keys.
		if(simulateState == null){
			simulateState = new SoftKeyMenu(this);
			simulateState.getMenuItems().add(cancelRouteButton);
		}
		
		// With start true only the left key is replaced, so the right key keeps whatever was set
		// by an earlier call with false.
		if(start){
			simulateState.setLeftItem(simulateNaviButton);
		}else{
			simulateState.setLeftItem(naviButton);
			simulateState.setRightItem(simulateNaviButton);
		}
		
		menu = simulateState;
		refreshState();		
	}

	protected void showTransferPage() {
		// Built on first use with skip in the item list, 3D on the right key and stop on the left;
		// later calls reuse the same menu.
		if(transferState ==null){
			transferState = new SoftKeyMenu(this);
			transferState.getMenuItems().add(skipButton);
			transferState.setRightItem(threeDButton);
			transferState.setLeftItem(stopTransferButton);
		}
		menu = transferState;
		refreshState();
	}
	
	protected void showTransferPageAlt() {
		if(transferState ==null){
			transferState = new SoftKeyMenu(this);
			transferState.getMenuItems().add(skipButton);
			transferState.setRightItem(threeDButton);
			transferState.setLeftItem(stopTransferButton);
		}
		menu = transferState;
		refreshState();
	}
	
	protected void showOffRouteState(){
		// Same lazy pattern as the transfer menu: off-route calculation in the list, 3D on the
		// right, stop on the left.
		if(offRouteState ==null){
			offRouteState = new SoftKeyMenu(this);
			offRouteState.getMenuItems().add(offRouteCalcButton);
			offRouteState.setRightItem(threeDButton);
			offRouteState.setLeftItem(stopOffRouteButton);
		}
		menu = offRouteState;
		refreshState();
	}
	
	protected void showOffRouteStateAlt(){
		if(offRouteState ==null){
			offRouteState = new SoftKeyMenu(this);
			offRouteState.getMenuItems().add(offRouteCalcButton);
			offRouteState.setRightItem(threeDButton);
			offRouteState.setLeftItem(stopOffRouteButton);
		}
		menu = offRouteState;
		refreshState();
	}
	
	/**
	 * 显示后退界面
	 */
	protected void showBackPage(){
		if(backState == null){
			backState = new SoftKeyMenu(this);
			backState.setRightItem(backToNavButton);
		}
		menu = backState;
		refreshState();
	}

	/**
	 * 刷新当前菜单状态
	 */
	protected void refreshState() {		
		// With no screen attached the new menu stays only in the menu field; otherwise it is
		// installed and then hidden.
		if(screen != null){
			screen.setMenu(menu);
			screen.setMenuVisible(false);
		}
	}
	
	/**
	 * The transfer menu is shown before simulation starts, and the start prompt is posted last.
	 */
	protected void onSimulateClicked(){
		showTransferPageAlt();
		
		NavigationController.getInstance().startSimulation();
		
		AppState.session.voicePrompts.post("w:smustart");
	}
	
	protected void onOwnPositionClicked(){
		// The menu variant follows the controller's current simulated flag, read before guidance
		// resumes.
		switchSimulation(NavigationController.getInstance().isSimulated());
		
		NavigationController.getInstance().resumeGuidance();
		
	}

	protected void onNaviClicked(){
		showOffRouteState();
		NavigationController.getInstance().stopSimulation();
	}
	
	protected void cancelRoute(){
		NavigationController.getInstance().stopGuidance();
		
		NavigationController.getInstance().clear();
	}
	
	protected void onStopClicked(){
		NavigationController.getInstance().restartGuidance();
	}

	/**
	 * The timer is stopped before the reroute so no status report runs during it. The rerouting
	 * flag is then set so onPause skips its start prompt.
	 */
	protected void startReroute() {
		stopRefreshTimer();
		
		rerouting  = true;
		
		NavigationController.getInstance().showRoute();
		
		AppState.session.voicePrompts.post("w:offroutereroute");
	}
	
	protected void startRefreshTimer() {
		// Repeated calls do nothing while a timer exists, including one started by another
		// instance.
		if( refreshTimer == null ) {
			refreshTimer = new Timer();
			refreshTimer.schedule(new StatusReportTask(this), 0, refreshIntervalMs);
		}
	}
	protected void stopRefreshTimer() {
		if( refreshTimer != null ) {
			// A cancelled Timer cannot be scheduled again, so the reference is dropped and the
			// next start creates a new one.
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}

	/**
	 * Items are matched by identity against this page's buttons; anything unmatched falls through
	 * to BaseScreen.
	 */
	public void onSelect(ToggleItem item) {
		
		if( offRouteCalcButton == item ) {
			startReroute();
		} else if ( simulateNaviButton == item ) {
			onSimulateClicked();
			
		} else if ( naviButton == item ) {
			onNaviClicked();
			
		} else if ( stopTransferButton == item ) {
			onOwnPositionClicked();
			
		} else if ( stopOffRouteButton == item ) {
			onStopClicked();
			
		} else if ( skipButton == item ) {
			NavigationController.getInstance().hideRoute();
			
		} else {
			super.onSelect(item);
		}
		
	}

	/**
	 * Sets the global menu enabled state and hides the menu; the refresh timer runs exactly when
	 * value is true.
	 */
	public void setOffRouteEnabled(boolean value) {
		SoftKeyMenu.setEnabled(value);
		if(screen != null) screen.setMenuVisible(false);
		
		if(value == true){
			startRefreshTimer();			
		}else{
			stopRefreshTimer();
		}		
	}
	
	public void onStart(){
		rerouting = false;
		
		setOffRouteEnabled(true);
	}

	public void onStop() 
	{
		CoordinateEncryptor.getInstance().forceDirectMode();
	}

	public void onFinish() {
		NavigationController.getInstance().reroute();
		
		AppState.session.voicePrompts.post("w:gudend");
	}
	
	protected void checkOffRoute() {
		// The timer is stopped and the menu disabled only if the menu was enabled. The route is
		// cleared and rerouting reset either way.
		NavigationController.getInstance().clear();
		
		if( SoftKeyMenu.isEnabled() )
		{
			stopRefreshTimer();
			SoftKeyMenu.setEnabled(false);
		}
		
		rerouting = false;
	}

	public void onHide2(){
	}
	
	public void onCancel() {
		NavigationController.getInstance().showBrowsingView();
		AppState.session.voicePrompts.post("w:smuend");
	}

	public void onOwnPosition() {
		switchSimulation( NavigationController.getInstance().isSimulated() );
	}

	public void onError(int status, String message) {
	}

	public void onResume() {
	}

	public void onPause(){
		showOffRouteStateAlt();
		// After startReroute has posted its reroute prompt, the guidance-start prompt is skipped.
		if(!rerouting){
			AppState.session.voicePrompts.post("w:gudstart");
		}
	}

	public void onRetry() {
		setOffRouteEnabled(false);
	}

	/**
	 * Closing starts the same reroute as selecting the off-route calculation button.
	 */
	public void onClose() {		
		startReroute();
	}
}
