package unnamed;

import javax.microedition.lcdui.Image;

public class RouteScreen extends NaviPage implements StatusListener, MapListener, Listener2 {
	private ToggleItem cancelCommand = new ToggleItem("取消");
	private Analytics mapCanvas = null;
	private int savedMode;
	private int savedZoom;
	private PoiMarker startPoint = null;
	private PoiMarker endPoint = null;
	private GpsData currentPoint = null;
	private HttpRequest activeRequest = null;
	private int viewMode = 1;
	private StatusListener savedPresenter;
	private RoutePlanScreen listOverlay = null;
	private boolean waitingForGps;
	private SoftKeyMenu mainMenu = null;
	private SoftKeyMenu searchMenu = null;
	private SoftKeyMenu callbackMenu = null;
	private ToggleItem setAsCenterCommand = new ToggleItem("设为中心");
	private SoftKeyMenu previousMenu = null;
	private boolean wasListMode = false;
	private String startName = null;
	private String busStopName = null;
	private String cityName = null;
	private String endName = null;
	// 正在查询名称的点 (QueryResponseHandler 取用)
	private ScreenPoint2 answerPoint = null;

	public void setRouteLine(PoiMarker route) {
		this.startPoint = route;
	}

	public void setRoutePoints(PoiMarker start, PoiMarker end) {
		this.startPoint = start;
		this.endPoint = end;
	}

	public void setCenter(ScreenPoint2 point) {
		mapCanvas.setCenter(point);
	}

	public void setZoomLevel(int zoom) {
		mapCanvas.setZoom(zoom);
	}

	/**
	 * 显示实时路况: 打开路况图层, 唤醒路况数据的刷新并重绘地图.
	 */
	public void requestIts() {
		AppState.session.trackingSession.getScaleControl().setVisible(true);
		AppState.session.updates.ensureLoaded();
		mapCanvas.refresh();
	}

	public void refreshMap() {
		mapCanvas.refresh();
	}

	public void requestRoute(String url) {
		RouteResponseHandler handler = new RouteResponseHandler(this);
		activeRequest = new HttpRequest(url, AppState.host, AppState.port, "GET");
		rememberMenuAndShowWait();
		mapCanvas.showWaiting("请稍候...");
		activeRequest.setListener(handler);
		Dispatcher.getInstance().send(activeRequest, false);
	}

	public RouteScreen() {
		title = null;
		listOverlay = new RoutePlanScreen(this);
		showMainMenu();
	}

	public void attachPresenter() {
		GpsTracker gpsTracker = (GpsTracker) Platform.getInstance().getGpsTracker();
		savedPresenter = gpsTracker.getCallback();
		gpsTracker.setCallback(this);
	}

	public void showMainMenu() {
		if (mainMenu == null) {
			mainMenu = new SoftKeyMenu(this);
			mainMenu.getMenuItems().add(startNavButton);
			syncGpsState();
			mainMenu.getMenuItems().add(ownLocationButton);
			mainMenu.getMenuItems().add(moreButton);
			moreButton.addSubItem(favoriteButton);
			moreButton.addSubItem(nearbySearchButton);
			moreButton.addSubItem(simulateStartButton);
			mainMenu.getMenuItems().add(mainMenuButton);
			mainMenu.setLeftItem(backCommand);
			mainMenu.setRightItem(detailsButton);
		}
		menu = mainMenu;
		viewMode = 1;
		if (mapCanvas != null) {
			mapCanvas.setViewMode(viewMode);
		}
	}

	public void showSearchMenu() {
		if (searchMenu == null) {
			searchMenu = new SoftKeyMenu(this);
			searchMenu.getMenuItems().add(detailsButton);
			syncGpsState();
			searchMenu.getMenuItems().add(ownLocationButton);
			searchMenu.getMenuItems().add(moreButton);
			searchMenu.getMenuItems().add(mainMenuButton);
			searchMenu.setLeftItem(backCommand);
			searchMenu.setRightItem(startNavButton);
		}
		menu = searchMenu;
		viewMode = 1;
		if (mapCanvas != null) {
			mapCanvas.setViewMode(viewMode);
		}
	}

	public void showCallbackMenu() {
		if (callbackMenu == null) {
			callbackMenu = new SoftKeyMenu(this);
			callbackMenu.getMenuItems().add(detailsButton);
			callbackMenu.getMenuItems().add(mainMenuButton);
			callbackMenu.setLeftItem(backCommand);
			callbackMenu.setRightItem(setAsCenterCommand);
		}
		menu = callbackMenu;
		viewMode = 1;
		if (mapCanvas != null) {
			mapCanvas.setViewMode(viewMode);
		}
	}

	private void syncGpsState() {
		if (AppState.gpsTracker.getState() == 1) {
			ownLocationButton.setEnabled(true);
		} else {
			ownLocationButton.setEnabled(false);
		}
	}

	private void rememberMenuAndShowWait() {
		previousMenu = menu;
		if (mainState == null) {
			mainState = new SoftKeyMenu(this);
			mainState.setLeftItem(cancelCommand);
		}
		if (screen != null) {
			screen.setMenu(mainState);
			screen.setMenuVisible(false);
		}
	}

	protected void switchSimulation(boolean enabled) {
		super.switchSimulation(enabled);
		viewMode = 2;
		mapCanvas.setViewMode(viewMode);
	}

	public void showTransferPage() {
		if (AppState.session.trackingSession.getOverlay().isVisible()) {
			AppState.session.trackingSession.getOverlay().setVisible(false);
			wasListMode = true;
		} else {
			wasListMode = false;
		}
		threeDButton.setLabel("列表模式");
		super.showTransferPage();
		viewMode = 3;
		mapCanvas.setViewMode(viewMode);
	}

	public void showTransferPageAlt() {
		if (wasListMode) {
			AppState.session.trackingSession.getOverlay().setVisible(true);
		}
		threeDButton.setLabel("3D模式");
		super.showTransferPageAlt();
		viewMode = 3;
		mapCanvas.setViewMode(viewMode);
	}

	public void showOffRouteState() {
		if (AppState.session.trackingSession.getOverlay().isVisible()) {
			AppState.session.trackingSession.getOverlay().setVisible(false);
			wasListMode = true;
		} else {
			wasListMode = false;
		}
		threeDButton.setLabel("列表模式");
		super.showOffRouteState();
		viewMode = 4;
		mapCanvas.setViewMode(viewMode);
	}

	public void showOffRouteStateAlt() {
		if (wasListMode) {
			AppState.session.trackingSession.getOverlay().setVisible(true);
		}
		threeDButton.setLabel("3D模式");
		super.showOffRouteStateAlt();
		viewMode = 4;
		mapCanvas.setViewMode(viewMode);
	}

	public void showSetMenu() {
		if (nearbyState == null) {
			nearbyState = new SoftKeyMenu(this);
			nearbyState.setRightItem(swapStartButton);
			nearbyState.setLeftItem(backCommand);
			nearbyState.getMenuItems().add(mainMenuButton);
		}
		menu = nearbyState;
		viewMode = 1;
		if (mapCanvas != null) {
			mapCanvas.setViewMode(viewMode);
		}
	}

	public void showPointMenu() {
		if (detailState == null) {
			detailState = new SoftKeyMenu(this);
			detailState.setRightItem(startSwapButton);
			detailState.setLeftItem(backCommand);
			detailState.getMenuItems().add(mainMenuButton);
		}
		menu = detailState;
		viewMode = 1;
		if (mapCanvas != null) {
			mapCanvas.setViewMode(viewMode);
		}
	}

	public void onSelect(ToggleItem item) {
		if (item == startNavButton) {
			requestPayment();
		} else if (item == ownLocationButton) {
			RouteGuidance2.getInstance().enableVoice();
		} else if (item == favoriteButton) {
			openPoiDetail();
		} else if (item == nearbySearchButton) {
			loadRoundSearch();
		} else if (item == simulateStartButton) {
			RouteGuidance2.getInstance().setTarget(mapCanvas.getCenter(), true);
			ScriptEngine.getInstance().openPage("guide_startfinish.xml", null,
					null);
		} else if (item == detailsButton) {
			showDetailInfo();
		} else if (item == mainMenuButton) {
			ScriptEngine.getInstance().goHome();
		} else if (item == cancelCommand) {
			onRouteButton();
		} else if (item == threeDButton) {
			toggleViewMode();
		} else if (item == cancelRouteButton) {
			refreshViews();
		} else if (item == backToNavButton) {
			mapCanvas.closePopup();
			if (viewMode == 4) {
				showOffRouteStateAlt();
			} else if (viewMode == 3) {
				showTransferPageAlt();
			}
		} else if (item == setAsCenterCommand) {
			searchPoiNearby();
		} else if (item == swapStartButton) {
			searchNearbyBus();
		} else if (item == startSwapButton) {
			searchNearbyCity();
		} else {
			super.onSelect(item);
		}
	}

	private void toggleViewMode() {
		if ("3D模式".equals(threeDButton.getLabel())) {
			AppState.session.trackingSession.camera.setTilt(20);
			if (AppState.session.trackingSession.getScale() < 14400) {
				AppState.session.trackingSession.setScale(14400);
			}
			if (viewMode == 4) {
				showOffRouteState();
			} else if (viewMode == 3) {
				showTransferPage();
			}
		} else if ("列表模式".equals(threeDButton.getLabel())) {
			if (viewMode == 3) {
				listOverlay.showTransferPage();
			} else if (viewMode == 4) {
				listOverlay.showOffRouteState();
			}
			AppState.session.trackingSession.camera.setTilt(0);
			AppState.navigator.show(listOverlay);
		}
	}

	private void searchPoiNearby() {
		ScreenPoint2 point = mapCanvas.getCenter();
		String cached = Cache.lookup(point.x, point.y);
		if (cached == null || StringUtil.split(cached, ',').length < 2) {
			String code = Codec.encode(point.x, point.y);
			activeRequest = new HttpRequest(AppState.locationInfoUrl, AppState.host,
					AppState.port, "GET");
			activeRequest.addExtraHeader("ic", code);
			rememberMenuAndShowWait();
			mapCanvas.showWaiting("请稍候...");
			SearchCallback callback = new SearchCallback(this, code);
			activeRequest.setListener(callback);
			Dispatcher.getInstance().send(activeRequest, false);
		} else {
			String[] parts = StringUtil.split(cached, ',');
			byte[] data = StreamUtil.readAll(getClass().getResourceAsStream(
					new StringBuffer().append("/").append("roundsearch.xml")
							.toString()));
			PageParser parser = new PageParser();
			parser.setDeviceId(parts[1]);
			RoundSearchScreen screen = new RoundSearchScreen();
			screen.setPageData(parser.parse(data));
			AppState.navigator.show(screen);
		}
	}

	public void onHide() {
		screen.setFullScreen(false);
		screen.setPadding(savedMode);
		screen.setItemGap(savedZoom);
		startPoint = null;
		endPoint = null;
		((GpsTracker) Platform.getInstance().getGpsTracker()).setCallback(savedPresenter);
		super.onHide();
	}

	public void onShow(ScreenNavigator frame) {
		super.onShow(frame);
		frame.setFullScreen(true);
		frame.setBackgroundImage((Image) null);
		// keep the frame settings so onHide can restore them
		savedMode = frame.getPadding();
		savedZoom = frame.getItemGap();
		frame.setItemGap(0);
		frame.setPadding(0);
		int width = frame.getScreenWidth();
		int height = frame.getInnerHeight();
		if (mapCanvas == null) {
			mapCanvas = new Analytics(width, height);
			Dispatcher.setCanvas(mapCanvas);
			AppState.mapComponent = mapCanvas;
		} else {
			AppState.session.trackingSession.reset();
		}
		mapCanvas.setOwner(this);
		if (startPoint != null) {
			if (endPoint != null) {
				mapCanvas.addMarkers(startPoint, endPoint);
			}
			mapCanvas.addMarker(startPoint);
		}
		frame.addItem(mapCanvas);
		attachPresenter();
		Analytics.controller.setMapListener(this);
		Analytics.controller.setCanvasHandler(mapCanvas);
		Analytics.controller.setHandler(this);
	}

	public void onSelectionChanged(int width, int height) {
		super.onSelectionChanged(width, height);
	}

	private void openPoiDetail() {
		ScreenPoint2 point = mapCanvas.getCenter();
		String cached = Cache.lookup(point.x, point.y);
		String code = Codec.encode(point.x, point.y);
		if (cached == null) {
			activeRequest = new HttpRequest(AppState.locationInfoUrl, AppState.host,
					AppState.port, "GET");
			activeRequest.addExtraHeader("ic", code);
			PoiDetailHandler handler = new PoiDetailHandler(code, this);
			activeRequest.setListener(handler);
			Dispatcher.getInstance().send(activeRequest);
			rememberMenuAndShowWait();
			mapCanvas.showWaiting("请稍候...");
		} else {
			String[] parts = StringUtil.split(cached, ',');
			RouteRecord info = null;
			if (parts.length == 2) {
				info = new RouteRecord(parts[0], code, parts[1], null, null);
			} else if (parts.length == 3) {
				info = new RouteRecord(parts[0], code, parts[1], parts[2],
						null);
			} else if (parts.length == 4) {
				info = new RouteRecord(parts[0], code, parts[1], parts[2],
						parts[3]);
			}
			try {
				if (FavoriteManager.getInstance().getItemCount() == 20) {
					FavoriteManager.getInstance().addOrReplaceFirst(info);
				} else {
					FavoriteManager.getInstance().addItem(info);
				}
			} catch (Exception e) {
			}
		}
	}

	private void loadRoundSearch() {
		ScreenPoint2 point = mapCanvas.getCenter();
		String code = Codec.encode(point.x, point.y);
		String cached = Cache.lookup(point.x, point.y);
		byte[] data = StreamUtil.readAll(getClass().getResourceAsStream(
				new StringBuffer().append("/").append("roundsearch.xml")
						.toString()));
		PageParser parser = new PageParser();
		parser.setLanguage(code);
		if (cached != null) {
			String[] parts = StringUtil.split(cached, ',');
			if (parts.length >= 2) {
				parser.setCarrier(parts[0]);
				parser.setDeviceId(parts[1]);
			}
		}
		RoundSearchScreen screen = new RoundSearchScreen();
		screen.setPageData(parser.parse(data));
		AppState.navigator.show(screen);
	}

	private void showDetailInfo() {
		ScreenPoint2 point = mapCanvas.getCenter();
		String cached = Cache.lookup(point.x, point.y);
		if (cached == null || StringUtil.split(cached, ',').length < 3) {
			String code = Codec.encode(point.x, point.y);
			activeRequest = new HttpRequest(AppState.locationInfoUrl, AppState.host,
					AppState.port, "GET");
			activeRequest.addExtraHeader("ic", code);
			rememberMenuAndShowWait();
			mapCanvas.showWaiting("请稍候...");
			DetailInfoHandler handler = new DetailInfoHandler(this, code);
			activeRequest.setListener(handler);
			Dispatcher.getInstance().send(activeRequest, false);
		} else {
			String[] parts = StringUtil.split(cached, ',');
			StringBuffer buffer = new StringBuffer(20);
			buffer.append(parts[1]);
			buffer.append("\r");
			buffer.append(parts[2]);
			if (parts.length == 4) {
				buffer.append("\r");
				buffer.append(parts[3]);
			}
			getMapCanvas().showMessage(buffer.toString());
		}
	}

	private void onRouteButton() {
		if (rerouting) {
			if (AppState.session.trackingSession.camera.getTilt() == 0) {
				showOffRouteStateAlt();
			} else {
				showOffRouteState();
			}
		} else {
			restoreMenu();
		}
		mapCanvas.hideWaiting();
		if (activeRequest != null) {
			activeRequest.markDone();
		}
	}

	protected void refreshViews() {
		super.refreshViews();
		showMainMenu();
		refreshState();
	}

	public Analytics getMapCanvas() {
		return mapCanvas;
	}

	public void restoreMenu() {
		screen.setMenuEnabled(true);
		menu = previousMenu;
		viewMode = 1;
		mapCanvas.setViewMode(viewMode);
		refreshState();
	}

	public void fetchLocationInfo() {
		try {
			ScreenPoint2 point = mapCanvas.getCenter();
			String cached = Cache.lookup(point.x, point.y);
			String code = Codec.encode(point.x, point.y);
			if (cached == null) {
				HttpRequest request = new HttpRequest(AppState.locationInfoUrl,
						AppState.host, AppState.port, "GET");
				request.addExtraHeader("ic", code);
				request.setListener(new LocationResponseHandler(code));
				Dispatcher.getInstance().send(request, false);
			} else {
				String[] parts = StringUtil.split(cached, ',');
				String first = null;
				String second = null;
				String third = null;
				String fourth = null;
				if (parts.length == 1) {
					first = parts[0];
				} else if (parts.length == 2) {
					first = parts[0];
					second = parts[1];
				} else if (parts.length == 3) {
					first = parts[0];
					second = parts[1];
					third = parts[2];
				} else if (parts.length == 4) {
					first = parts[0];
					second = parts[1];
					third = parts[2];
					fourth = parts[3];
				}
				RouteRecord info = new RouteRecord(first, code,
						second, third, fourth);
				if (HistoryManager.getInstance().size() == 20) {
					HistoryManager.getInstance().pushEntry(info);
				} else {
					HistoryManager.getInstance().addEntry(info);
				}
			}
		} catch (Exception e) {
		}
	}

	public void setTarget(ScreenPoint2 point, boolean route) {
		if (route) {
			clearRouteState();
			resolveLocationName(point);
			startRouteCalc();
		} else if (AppState.gpsTracker.getState() == 1) {
			RouteGuidance2.getInstance().setTarget(AppState.gpsData.point,
					false);
			clearRouteState();
			resolveLocationName(point);
			startRouteCalc();
		} else {
			if (AppState.gpsTracker.getState() == -1) {
				Platform.getInstance().startGps();
				AppState.gpsTracker.setState((byte) 4);
			}
			rememberMenuAndShowWait();
			if (Platform.getInstance().isGpsStarted()) {
				mapCanvas.showWaiting("GPS正在进行定位...\r\r请将手机放置在车辆前挡风玻璃下\r或在室外空阔地静候...");
			} else {
				mapCanvas.showWaiting("请启动GPS设备...");
			}
			resolveLocationName(point);
			waitingForGps = true;
		}
	}

	private void resolveLocationName(ScreenPoint2 point) {
		answerPoint = point;
		point.label = "正在确定当前位置...";
		RouteGuidance2.getInstance().updatePosition(point);
		String cached = Cache.lookup(point.x, point.y);
		if (cached == null) {
			String code = Codec.encode(point.x, point.y);
			activeRequest = new HttpRequest(AppState.locationInfoUrl, AppState.host,
					AppState.port, "GET");
			activeRequest.addExtraHeader("ic", code);
			activeRequest.setListener(new QueryResponseHandler(this));
			Dispatcher.getInstance().send(activeRequest, false);
		} else {
			point.label = StringUtil.split(cached, ',')[1];
			RouteGuidance2.getInstance().copyPosition(point);
		}
	}

	private void clearRouteState() {
		RouteGuidance2.getInstance().refreshDisplay();
	}

	private void startRouteCalc() {
		if (RouteGuidance2.getInstance().isNearTarget()) {
			mapCanvas.showMessage("导航起点和终点相距太近");
			return;
		}
		if (RouteGuidance2.getInstance().isDeviated()) {
			if (RouteGuidance2.getInstance().distanceToTarget() >= 300000) {
				mapCanvas.showMessage("模拟导航距离超过350km，请重新设定起点或终点");
				return;
			}
		} else if (RouteGuidance2.getInstance().distanceToTarget() >= 300000) {
			super.simulateNaviButton.setEnabled(false);
		}
		rememberMenuAndShowWait();
		mapCanvas.showWaiting("正在进行路线规划...");
		RouteGuidance2.getInstance().pauseNavigation();
		activeRequest = RouteGuidance2.getInstance().getRouteModel();
		Analytics.controller.voicePrompts.logEvent("w:rutcalcstart");
	}

	protected void startReroute() {
		mapCanvas.closePopup();
		super.startReroute();
		rememberMenuAndShowWait();
		mapCanvas.showWaiting("正在进行路线规划...");
	}

	static RouteScreen getAnswerScreenOf(RouteScreen screen) {
		return screen;
	}

	/**
	 * 正在查询名称的点.
	 */
	public ScreenPoint2 getPoint() {
		return answerPoint;
	}

	public int getViewMode() {
		return viewMode;
	}

	public void onProgress(int state) {
		AppState.gpsTracker.setState((byte) state);
		syncGpsState();
		if (state == 1 && waitingForGps) {
			mapCanvas.hideWaiting();
			RouteGuidance2.getInstance().setTarget(currentPoint.point,
					false);
			clearRouteState();
			startRouteCalc();
			waitingForGps = false;
		}
	}

	public void onResult(GpsData gpsData) {
		currentPoint = null;
		currentPoint = gpsData;
		mapCanvas.updateGps(gpsData);
		if (viewMode == 2 || viewMode == 4) Analytics.instance.pollTimer.processUpdate(gpsData);
	}

	public void onStop() {
		super.onStop();
		boolean deviated = RouteGuidance2.getInstance().isDeviated();
		if (rerouting) {
			mapCanvas.hideWaiting();
			onNaviClicked();
			setOffRouteEnabled(false);
			listOverlay.setOffRouteEnabled(false);
			Analytics.controller.indicator.hide();
		} else {
			mapCanvas.hideWaiting();
			switchSimulation(deviated);
		}
		this.screen.setMenuEnabled(false);
		Analytics.controller.voicePrompts.logEvent("w:rutcalcdone");
	}

	public void onStart2() {
		showBackPage();
	}

	public void onFinish() {
		super.onFinish();
		mapCanvas.setOffRouteMode(false);
		resetMenu();
		listOverlay.resetMenu();
		checkOffRoute();
		listOverlay.getMapView().setOverlay(false);
		listOverlay.checkOffRoute();
	}

	public void resetMenu() {
		showMainMenu();
		refreshState();
	}

	public void onCancel() {
		super.onCancel();
		onOwnPosition();
		listOverlay.onOwnPosition();
	}

	protected void onStopClicked() {
		super.onStopClicked();
		mapCanvas.setOffRouteMode(false);
		refreshViews();
		Analytics.controller.indicator.hide();
		checkOffRoute();
		listOverlay.getMapView().setOverlay(false);
		listOverlay.checkOffRoute();
	}

	public void onError(int code, String message) {
		if (rerouting) {
			if (AppState.session.trackingSession.camera.getTilt() == 0) {
				showOffRouteStateAlt();
			} else {
				showOffRouteState();
			}
		} else {
			restoreMenu();
		}
		mapCanvas.hideWaiting();
		String text;
		if (code == 408) {
			text = "网络连接超时";
		} else if (code == 1) {
			text = "缺少导航点";
		} else if (code == 2) {
			text = "路线计算失败";
		} else {
			text = "网络连接失败";
		}
		mapCanvas.showMessage(text);
		Analytics.controller.voicePrompts.logEvent("w:rutcalcerror");
	}

	public void onResume() {
	}

	public void onPause() {
		mapCanvas.hideWaiting();
		setOffRouteEnabled(false);
		listOverlay.setOffRouteEnabled(false);
		Analytics.controller.indicator.hide();
		super.onPause();
		RouteGuidance2.getInstance().disableAlerts();
	}

	public void onLoaded(RecordHeader[] headers, ReadResult[] results) {
		mapCanvas.setRecords(headers, results);
		if (listOverlay.getMapView() != null) {
			listOverlay.getMapView().onLoaded(headers, results);
		}
	}

	public void onStatus(int status, String message, int value1, int value2,
			int value3, int value4) {
		mapCanvas.updateStatus(status, message, value1, value2, value3, value4);
		if (listOverlay.getMapView() != null) {
			listOverlay.getMapView().onStatus(status, message, value1, value2,
					value3, value4);
		}
	}

	public void onStart() {
		super.onStart();
		listOverlay.setOffRouteEnabled(true);
	}

	public void setOffRouteEnabled(boolean enabled) {
		super.setOffRouteEnabled(enabled);
		mapCanvas.setOffRouteMode(enabled);
		if (enabled) {
			Analytics.controller.indicator.show();
		} else {
			Analytics.controller.indicator.hide();
		}
	}

	public void onRetry() {
		super.onRetry();
		listOverlay.setOffRouteEnabled(false);
	}

	public void onStop2() {
		syncGpsState();
	}

	public void setStartAndSearch(String name, String address) {
		this.startName = name;
		PoiMarker marker = new PoiMarker(name, address);
		Cache.storeValue(name, address);
		setRouteLine(marker);
		showSetMenu();
	}

	private void searchNearbyBus() {
		activeRequest = new HttpRequest(AppState.busStartUrl, AppState.host, AppState.port,
				"GET");
		RoundSearchScreen screen = new RoundSearchScreen();
		activeRequest.setListener(screen);
		rememberMenuAndShowWait();
		mapCanvas.showWaiting("请稍候...");
		ScreenPoint2 point = mapCanvas.getCenter();
		activeRequest.addExtraHeader("bs", Codec.encode(point.x, point.y));
		busStopName = Cache.lookup(point.x, point.y);
		if (busStopName != null) {
			activeRequest.addExtraHeader("bsDesc", busStopName);
		}
		activeRequest.addExtraHeader("bc", "1");
		Dispatcher.getInstance().send(activeRequest, false);
	}

	public void setBusRoute(String city, String start, String busStop,
			String end, String address) {
		this.cityName = city;
		this.startName = start;
		this.busStopName = busStop;
		this.endName = end;
		PoiMarker marker = new PoiMarker(end, address);
		Cache.storeValue(end, address);
		setRouteLine(marker);
		showPointMenu();
	}

	private void searchNearbyCity() {
		activeRequest = new HttpRequest(AppState.busRouteUrl, AppState.host, AppState.port,
				"GET");
		RoundSearchScreen screen = new RoundSearchScreen();
		activeRequest.setListener(screen);
		rememberMenuAndShowWait();
		mapCanvas.showWaiting("请稍候...");
		activeRequest.addExtraHeader("city", cityName);
		activeRequest.addExtraHeader("bs", startName);
		activeRequest.addExtraHeader("bsDesc", busStopName);
		ScreenPoint2 point = mapCanvas.getCenter();
		activeRequest.addExtraHeader("be", Codec.encode(point.x, point.y));
		String desc = Cache.lookup(point.x, point.y);
		if (desc != null) {
			activeRequest.addExtraHeader("beDesc", desc);
		}
		activeRequest.addExtraHeader("bc", "1");
		Dispatcher.getInstance().send(activeRequest, false);
	}

	private void requestPayment() {
		ScreenPoint2 point = mapCanvas.getCenter();
		String code = Codec.encode(point.x, point.y);
		activeRequest = new HttpRequest(new StringBuffer()
				.append(AppState.serverUrl).append("/navi/pay").toString(),
				AppState.host, AppState.port, "GET");
		activeRequest.addExtraHeader("city", AppState.getCity());
		activeRequest.addExtraHeader("ic", code);
		activeRequest.setListener(new NetworkResponseHandler());
		Dispatcher.getInstance().send(activeRequest);
		rememberMenuAndShowWait();
		mapCanvas.showWaiting("请稍候...");
	}
}
