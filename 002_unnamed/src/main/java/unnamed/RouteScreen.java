/*
 * Runs a full-screen map page for route planning and navigation. It builds soft-key menus, routes
 * menu selections, and sends HTTP requests about the map centre, reading a comma-separated
 * location cache first where a branch allows it. Requests stored in activeRequest can be marked
 * done from the cancel item. rememberMenuAndShowWait saves the current menu and shows a
 * cancel-only menu, and restoreMenu or the error and cancel paths put the page back. onShow
 * installs the map panel, takes over the GPS callback and registers with the session, and onHide
 * undoes the frame and GPS changes. Navigation callbacks update both the map panel and the list
 * overlay, and viewMode records which of four display states the panel was last given.
 */
package unnamed;

public class RouteScreen extends NaviPage implements StatusListener, MapListener, Listener2 {
	/**
	 * Left item of the wait menu built in rememberMenuAndShowWait; onSelect turns its selection
	 * into cancelRequest.
	 */
	private ToggleItem cancelCommand = new ToggleItem("取消");
	/**
	 * Created on the first onShow and reused on later shows; most methods dereference it without a
	 * check, so they expect onShow to have run.
	 */
	private MapPanel mapCanvas = null;
	/**
	 * Frame padding and item gap read in onShow before both are set to 0, and written back in
	 * onHide.
	 */
	private int savedPadding;
	private int savedItemGap;
	/**
	 * Drawn as a marker in onShow and cleared in onHide, so markers must be set again before every
	 * show.
	 */
	private PoiMarker startPoint = null;
	private PoiMarker endPoint = null;
	/**
	 * Latest fix from onResult; onProgress takes its point as the route start once the GPS state
	 * reaches 1 while a target is waiting.
	 */
	private GpsData currentPoint = null;
	/**
	 * Holds the most recently sent request; each new request overwrites it, so cancelRequest can
	 * only mark the latest one done.
	 */
	private HttpRequest activeRequest = null;
	/**
	 * Set to 1 by the menu methods and restoreMenu, 2 by switchSimulation, 3 by the transfer pages
	 * and 4 by the off-route pages; onSelect, toggleViewMode and onResult branch on it.
	 */
	private int viewMode = 1;
	/**
	 * Callback that was installed on the GPS tracker before this page replaced it; onHide
	 * reinstalls it.
	 */
	private StatusListener savedGpsCallback;
	/**
	 * List view paired with this map page, built once with this page as owner; toggleViewMode
	 * shows it, and the navigation callbacks keep it in step.
	 */
	private RoutePlanScreen listOverlay = null;
	/**
	 * Set by setTarget when no usable fix exists yet; onProgress finishes the route request and
	 * clears it.
	 */
	private boolean waitingForGps;
	private SoftKeyMenu mainMenu = null;
	private SoftKeyMenu searchMenu = null;
	private SoftKeyMenu callbackMenu = null;
	private ToggleItem setAsCenterCommand = new ToggleItem("设为中心");
	/**
	 * Menu in use before the wait menu was shown; restoreMenu reinstates it.
	 */
	private SoftKeyMenu previousMenu = null;
	/**
	 * True when the tracking overlay was visible on entering a transfer or off-route page and was
	 * hidden there, so the Alt variants show it again only in that case.
	 */
	private boolean wasListMode = false;
	private String startName = null;
	/**
	 * Filled by setBusRoute, but requestBusStart overwrites it with the cache lookup for the map
	 * centre, which may be null.
	 */
	private String busStopName = null;
	private String cityName = null;
	private String endName = null;
	// 正在查询名称的点 (QueryResponseHandler 取用)
	private MapPoint answerPoint = null;

	public void setRouteLine(PoiMarker route) {
		// Only the start marker is replaced; endPoint keeps whatever setRoutePoints last gave it.
		this.startPoint = route;
	}

	public void setRoutePoints(PoiMarker start, PoiMarker end) {
		this.startPoint = start;
		this.endPoint = end;
	}

	public void setCenter(MapPoint point) {
		mapCanvas.setCenter(point);
	}

	public void setZoomLevel(int zoom) {
		mapCanvas.setZoom(zoom);
	}

	/**
	 * 显示实时路况: 打开路况图层, 唤醒路况数据的刷新并重绘地图.
	 */
	public void requestIts() {
		AppState.session.trackingSession.getTrafficLayer().setVisible(true);
		AppState.session.updates.ensureLoaded();
		mapCanvas.refresh();
	}

	public void refreshMap() {
		mapCanvas.refresh();
	}

	public void requestRoute(String url) {
		// The handler receives this page so it can report the markers back; the wait menu is
		// installed before sending so the request can be cancelled while pending.
		MarkerResponseHandler handler = new MarkerResponseHandler(this);
		activeRequest = new HttpRequest(url, AppState.host, AppState.port, "GET");
		rememberMenuAndShowWait();
		mapCanvas.showWaiting("请稍候...");
		activeRequest.setListener(handler);
		Dispatcher.getInstance().send(activeRequest, false);
	}

	public RouteScreen() {
		// The main menu is built here, so menu is non-null before the first show; mapCanvas is
		// still null, so showMainMenu skips setViewMode.
		title = null;
		listOverlay = new RoutePlanScreen(this);
		showMainMenu();
	}

	public void registerGpsCallback() {
		GpsTracker gpsTracker = (GpsTracker) Platform.getInstance().getGpsTracker();
		// Saves the current callback before replacing it, so onHide can restore it.
		savedGpsCallback = gpsTracker.getCallback();
		gpsTracker.setCallback(this);
	}

	public void showMainMenu() {
		// Each menu is built once and reused. syncGpsState runs at build time here, and later only
		// from onProgress and onStop2.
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
		// The panel exists only after the first onShow, so the view mode is pushed to it only when
		// it exists.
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
			// The right soft key starts searchPoiNearby for the map centre.
			callbackMenu.setRightItem(setAsCenterCommand);
		}
		menu = callbackMenu;
		viewMode = 1;
		if (mapCanvas != null) {
			mapCanvas.setViewMode(viewMode);
		}
	}

	private void syncGpsState() {
		// The own-location item is enabled exactly when the tracker state equals 1 and disabled
		// for every other state.
		if (AppState.gpsTracker.getState() == 1) {
			ownLocationButton.setEnabled(true);
		} else {
			ownLocationButton.setEnabled(false);
		}
	}

	private void rememberMenuAndShowWait() {
		// Only the frame receives the cancel menu; this page's menu field is left as it was, so
		// restoreMenu can reinstate previousMenu later.
		previousMenu = menu;
		if (mainState == null) {
			// The inherited mainState menu is created once, with the cancel command as its only
			// item, and shared by every wait.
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
		// The view mode is set after the superclass switch, so it stays 2 whatever super did.
		viewMode = 2;
		mapCanvas.setViewMode(viewMode);
	}

	public void showTransferPage() {
		// The overlay is hidden while the 3D page is shown, and wasListMode records whether this
		// method did it.
		if (AppState.session.trackingSession.getOverlay().isVisible()) {
			AppState.session.trackingSession.getOverlay().setVisible(false);
			wasListMode = true;
		} else {
			wasListMode = false;
		}
		// Setting the label to list mode makes the next toggle in toggleViewMode open the list
		// overlay.
		threeDButton.setLabel("列表模式");
		super.showTransferPage();
		viewMode = 3;
		mapCanvas.setViewMode(viewMode);
	}

	public void showTransferPageAlt() {
		if (wasListMode) {
			AppState.session.trackingSession.getOverlay().setVisible(true);
		}
		// Setting the label back makes the next toggle re-enter the 3D variant.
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
		// Same overlay handling as showTransferPage, but the page records mode 4.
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

	public void showBusStartMenu() {
		if (nearbyState == null) {
			nearbyState = new SoftKeyMenu(this);
			// The right soft key leads to requestBusStart through onSelect.
			nearbyState.setRightItem(busStartButton);
			nearbyState.setLeftItem(backCommand);
			nearbyState.getMenuItems().add(mainMenuButton);
		}
		menu = nearbyState;
		viewMode = 1;
		if (mapCanvas != null) {
			mapCanvas.setViewMode(viewMode);
		}
	}

	public void showBusEndMenu() {
		if (detailState == null) {
			detailState = new SoftKeyMenu(this);
			// The right soft key leads to requestBusRoute through onSelect.
			detailState.setRightItem(busRouteButton);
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
		// Items are matched by reference; any item not listed here goes to the superclass handler.
		if (item == startNavButton) {
			requestPayment();
		} else if (item == ownLocationButton) {
			NavigationController.getInstance().followCar();
		} else if (item == favoriteButton) {
			addFavorite();
		} else if (item == nearbySearchButton) {
			loadRoundSearch();
		} else if (item == simulateStartButton) {
			// The map centre becomes a simulated start, after which the start/finish script page
			// opens.
			NavigationController.getInstance().setStart(mapCanvas.getCenter(), true);
			ScriptEngine.getInstance().openPage("guide_startfinish.xml", null,
					null);
		} else if (item == detailsButton) {
			showDetailInfo();
		} else if (item == mainMenuButton) {
			ScriptEngine.getInstance().goHome();
		} else if (item == cancelCommand) {
			cancelRequest();
		} else if (item == threeDButton) {
			toggleViewMode();
		} else if (item == cancelRouteButton) {
			cancelRoute();
		} else if (item == backToNavButton) {
			// The popup is closed in every view mode, but only modes 4 and 3 switch back to their
			// Alt page.
			mapCanvas.closePopup();
			if (viewMode == 4) {
				showOffRouteStateAlt();
			} else if (viewMode == 3) {
				showTransferPageAlt();
			}
		} else if (item == setAsCenterCommand) {
			searchPoiNearby();
		} else if (item == busStartButton) {
			requestBusStart();
		} else if (item == busRouteButton) {
			requestBusRoute();
		} else {
			super.onSelect(item);
		}
	}

	private void toggleViewMode() {
		// The button label decides the direction. With the 3D label, the camera tilts to 20 and
		// the scale is raised to at least 14400: a scale of 10000 becomes 14400, while 20000 is
		// left alone. The 3D variant of the current mode is then shown, which flips the label. In
		// modes 1 and 2, only the tilt and scale change.
		if ("3D模式".equals(threeDButton.getLabel())) {
			AppState.session.trackingSession.mapCamera.setTilt(20);
			if (AppState.session.trackingSession.getScale() < 14400) {
				AppState.session.trackingSession.setScale(14400);
			}
			if (viewMode == 4) {
				showOffRouteState();
			} else if (viewMode == 3) {
				showTransferPage();
			}
		} else if ("列表模式".equals(threeDButton.getLabel())) {
			// With the list label, the overlay is prepared for the same mode, the tilt is reset to
			// 0 and the overlay is shown.
			if (viewMode == 3) {
				listOverlay.showTransferPage();
			} else if (viewMode == 4) {
				listOverlay.showOffRouteState();
			}
			AppState.session.trackingSession.mapCamera.setTilt(0);
			AppState.navigator.show(listOverlay);
		}
	}

	private void searchPoiNearby() {
		MapPoint point = mapCanvas.getCenter();
		String cached = Cache.lookup(point.x, point.y);
		// A cached entry with at least two comma-separated fields opens the round-search page
		// locally; for example "a,b" splits into two parts. Anything shorter, or no entry,
		// triggers a location-info request with the encoded centre in the "ic" header.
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
			// The page definition is read from the bundled resource "/roundsearch.xml" on every
			// call.
			byte[] data = StreamUtil.readAll(getClass().getResourceAsStream(
					new StringBuffer().append("/").append("roundsearch.xml")
							.toString()));
			PageParser parser = new PageParser();
			// The second cached field is passed to the parser as its device id.
			parser.setDeviceId(parts[1]);
			RoundSearchScreen screen = new RoundSearchScreen();
			screen.setPageData(parser.parse(data));
			AppState.navigator.show(screen);
		}
	}

	public void onHide() {
		// Reverses onShow: the frame layout and the GPS callback are restored, and both markers
		// are cleared for the next show.
		screen.setFullScreen(false);
		screen.setPadding(savedPadding);
		screen.setItemGap(savedItemGap);
		startPoint = null;
		endPoint = null;
		((GpsTracker) Platform.getInstance().getGpsTracker()).setCallback(savedGpsCallback);
		super.onHide();
	}

	public void onShow(ScreenNavigator frame) {
		super.onShow(frame);
		frame.setFullScreen(true);
		frame.setBackgroundImage(null);
		// keep the frame settings so onHide can restore them
		savedPadding = frame.getPadding();
		savedItemGap = frame.getItemGap();
		frame.setItemGap(0);
		frame.setPadding(0);
		int width = frame.getScreenWidth();
		int height = frame.getInnerHeight();
		// The panel is sized from the frame on the first show only and published to Dispatcher and
		// AppState; later shows keep that size and reset the tracking session instead.
		if (mapCanvas == null) {
			mapCanvas = new MapPanel(width, height);
			Dispatcher.setCanvas(mapCanvas);
			AppState.mapComponent = mapCanvas;
		} else {
			AppState.session.trackingSession.reset();
		}
		mapCanvas.setOwner(this);
		if (startPoint != null) {
			// The end marker is drawn only when a start marker exists, and the start marker is
			// then also added on its own.
			if (endPoint != null) {
				mapCanvas.addMarkers(startPoint, endPoint);
			}
			mapCanvas.addMarker(startPoint);
		}
		frame.addItem(mapCanvas);
		// The listeners are registered on every show, which pairs with the restore in onHide.
		registerGpsCallback();
		AppState.session.setMapListener(this);
		AppState.session.setCanvasHandler(mapCanvas);
		AppState.session.setHandler(this);
	}

	public void onSelectionChanged(int width, int height) {
		super.onSelectionChanged(width, height);
	}

	private void addFavorite() {
		MapPoint point = mapCanvas.getCenter();
		String cached = Cache.lookup(point.x, point.y);
		String code = Codec.encode(point.x, point.y);
		// With no cached entry, the request goes to PoiDetailHandler with the point code. This
		// path uses the one-argument send, and the wait menu is shown after sending.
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
			// Cached fields map in order: the first field, then the code, then fields two to four,
			// with null for any that are missing. For example, "n,a,b" gives RouteRecord(n, code,
			// a, b, null).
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
				// When the favorites count equals 20, addOrReplaceFirst is used instead of
				// addItem; exceptions from the favorites store are ignored.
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
		// Never sends a request. The encoded centre is passed as the parser language, and the
		// first two cached fields, when present, become the carrier and device id.
		MapPoint point = mapCanvas.getCenter();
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
		MapPoint point = mapCanvas.getCenter();
		String cached = Cache.lookup(point.x, point.y);
		// A cached entry needs at least three fields to be shown locally; otherwise
		// DetailInfoHandler receives the server reply for the encoded centre.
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
			// The message joins fields two to four with "\r" and omits the first field: for
			// example, "n,a,b,c" is shown as "a\rb\rc".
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

	private void cancelRequest() {
		// While rerouting, the page returns to the off-route view that matches the camera: a tilt
		// of 0 gives the Alt variant, and any other tilt gives the 3D one. Otherwise the saved
		// menu is restored.
		if (rerouting) {
			if (AppState.session.trackingSession.mapCamera.getTilt() == 0) {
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

	protected void cancelRoute() {
		// After the superclass drops the route, the main menu is shown and the state is refreshed.
		super.cancelRoute();
		showMainMenu();
		refreshState();
	}

	public MapPanel getMapCanvas() {
		return mapCanvas;
	}

	public void restoreMenu() {
		// Re-enables the frame menu, reinstates the menu saved by rememberMenuAndShowWait, and
		// resets the view to mode 1.
		screen.setMenuEnabled(true);
		menu = previousMenu;
		viewMode = 1;
		mapCanvas.setViewMode(viewMode);
		refreshState();
	}

	public void fetchLocationInfo() {
		// Records the map centre in history without any wait menu. The request here stays in a
		// local variable, so cancelRequest cannot reach it.
		try {
			MapPoint point = mapCanvas.getCenter();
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
				// Any count from 1 to 4 fields fills the record positions in order; for any other
				// count, all four stay null.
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
				// At 20 entries pushEntry is used instead of addEntry; exceptions in this method
				// are ignored.
				if (HistoryManager.getInstance().size() == 20) {
					HistoryManager.getInstance().pushEntry(info);
				} else {
					HistoryManager.getInstance().addEntry(info);
				}
			}
		} catch (Exception e) {
		}
	}

	public void setTarget(MapPoint point, boolean route) {
		// With route true the existing start is kept. Otherwise, when the GPS state is 1, the
		// start comes from AppState.gpsData. In all other states, the method waits for onProgress.
		if (route) {
			clearRouteState();
			resolveLocationName(point);
			startRouteCalc();
		} else if (AppState.gpsTracker.getState() == 1) {
			NavigationController.getInstance().setStart(AppState.gpsData.point,
					false);
			clearRouteState();
			resolveLocationName(point);
			startRouteCalc();
		} else {
			// A state of -1 starts the GPS device and sets the state to 4 before the wait message
			// is chosen.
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
			// The destination name is resolved now, and the route request is left to onProgress.
			waitingForGps = true;
		}
	}

	private void resolveLocationName(MapPoint point) {
		// QueryResponseHandler reads this point back through getPoint when the name arrives.
		answerPoint = point;
		point.label = "正在确定当前位置...";
		// The destination is set with a placeholder label and updated once a name is known.
		NavigationController.getInstance().setDestination(point);
		String cached = Cache.lookup(point.x, point.y);
		if (cached == null) {
			String code = Codec.encode(point.x, point.y);
			activeRequest = new HttpRequest(AppState.locationInfoUrl, AppState.host,
					AppState.port, "GET");
			activeRequest.addExtraHeader("ic", code);
			activeRequest.setListener(new QueryResponseHandler(this));
			Dispatcher.getInstance().send(activeRequest, false);
		} else {
			// Uses the second cached field as the label.
			point.label = StringUtil.split(cached, ',')[1];
			NavigationController.getInstance().updateDestination(point);
		}
	}

	private void clearRouteState() {
		NavigationController.getInstance().refreshDisplay();
	}

	private void startRouteCalc() {
		// Two guards stop before any request: points that are too close, and a simulated route at
		// or beyond 300000. A non-simulated route at that distance still proceeds, but with the
		// simulation button disabled.
		if (NavigationController.getInstance().isTooShort()) {
			mapCanvas.showMessage("导航起点和终点相距太近");
			return;
		}
		if (NavigationController.getInstance().isSimulated()) {
			if (NavigationController.getInstance().getDistance() >= 300000) {
				mapCanvas.showMessage("模拟导航距离超过350km，请重新设定起点或终点");
				return;
			}
		} else if (NavigationController.getInstance().getDistance() >= 300000) {
			super.simulateNaviButton.setEnabled(false);
		}
		rememberMenuAndShowWait();
		mapCanvas.showWaiting("正在进行路线规划...");
		NavigationController.getInstance().pauseNavigation();
		// The route model is kept as the active request so the cancel command can mark it done.
		activeRequest = NavigationController.getInstance().getRouteModel();
		AppState.session.voicePrompts.post("w:rutcalcstart");
	}

	protected void startReroute() {
		// The popup is closed before the superclass starts rerouting; the wait menu follows it.
		mapCanvas.closePopup();
		super.startReroute();
		rememberMenuAndShowWait();
		mapCanvas.showWaiting("正在进行路线规划...");
	}

	static RouteScreen getAnswerScreenOf(RouteScreen screen) {
		// Returns its argument unchanged.
		return screen;
	}

	/**
	 * 正在查询名称的点.
	 */
	public MapPoint getPoint() {
		return answerPoint;
	}

	public int getViewMode() {
		return viewMode;
	}

	public void onProgress(int state) {
		// The new state is stored first so syncGpsState reads it.
		AppState.gpsTracker.setState((byte) state);
		syncGpsState();
		// The first report of state 1 after setTarget waited uses the last fix as the start, then
		// computes the route once.
		if (state == 1 && waitingForGps) {
			mapCanvas.hideWaiting();
			NavigationController.getInstance().setStart(currentPoint.point,
					false);
			clearRouteState();
			startRouteCalc();
			waitingForGps = false;
		}
	}

	public void onResult(GpsData gpsData) {
		currentPoint = null;
		currentPoint = gpsData;
		// The map gets every fix, while the poll timer receives it only in modes 2 and 4.
		mapCanvas.updateGps(gpsData);
		if (viewMode == 2 || viewMode == 4) AppState.session.pollTimer.processUpdate(gpsData);
	}

	public void onStop() {
		super.onStop();
		// The flag from isSimulated decides the mode that switchSimulation applies when not
		// rerouting.
		boolean deviated = NavigationController.getInstance().isSimulated();
		// After a reroute, navigation resumes and off-route display is switched off on both views;
		// in either case the frame menu is disabled.
		if (rerouting) {
			mapCanvas.hideWaiting();
			onNaviClicked();
			setOffRouteEnabled(false);
			listOverlay.setOffRouteEnabled(false);
			AppState.session.indicator.hide();
		} else {
			mapCanvas.hideWaiting();
			switchSimulation(deviated);
		}
		this.screen.setMenuEnabled(false);
		AppState.session.voicePrompts.post("w:rutcalcdone");
	}

	public void onStart2() {
		showBackPage();
	}

	public void onFinish() {
		super.onFinish();
		// Clears off-route mode on the panel, resets the menus of both views, and has each view
		// check its off-route state again.
		mapCanvas.setOffRouteMode(false);
		resetMenu();
		listOverlay.resetMenu();
		checkOffRoute();
		listOverlay.getGuidanceList().setOverlay(false);
		listOverlay.checkOffRoute();
	}

	public void resetMenu() {
		showMainMenu();
		refreshState();
	}

	public void onCancel() {
		super.onCancel();
		// Both views return to the own-position display.
		onOwnPosition();
		listOverlay.onOwnPosition();
	}

	protected void onStopClicked() {
		super.onStopClicked();
		// Clears off-route display, drops the route and hides the indicator, then rechecks both
		// views.
		mapCanvas.setOffRouteMode(false);
		cancelRoute();
		AppState.session.indicator.hide();
		checkOffRoute();
		listOverlay.getGuidanceList().setOverlay(false);
		listOverlay.checkOffRoute();
	}

	public void onError(int code, String message) {
		// Restores the same view as cancelRequest before showing the message.
		if (rerouting) {
			if (AppState.session.trackingSession.mapCamera.getTilt() == 0) {
				showOffRouteStateAlt();
			} else {
				showOffRouteState();
			}
		} else {
			restoreMenu();
		}
		mapCanvas.hideWaiting();
		String text;
		// Code 408 maps to the timeout text, 1 to the missing-point text and 2 to the
		// route-failure text; every other code, such as 500, maps to the connection-failure text.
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
		AppState.session.voicePrompts.post("w:rutcalcerror");
	}

	public void onResume() {
	}

	public void onPause() {
		// Clears the waiting display and off-route state on both views before the superclass
		// pause, then shows the guidance view.
		mapCanvas.hideWaiting();
		setOffRouteEnabled(false);
		listOverlay.setOffRouteEnabled(false);
		AppState.session.indicator.hide();
		super.onPause();
		NavigationController.getInstance().showGuidanceView();
	}

	public void onLoaded(RecordHeader[] headers, ReadResult[] results) {
		mapCanvas.setRecords(headers, results);
		// The overlay's guidance list is updated only when it exists.
		if (listOverlay.getGuidanceList() != null) {
			listOverlay.getGuidanceList().onLoaded(headers, results);
		}
	}

	public void onStatus(int status, String message, int value1, int value2,
			int value3, int value4) {
		// Status goes to the map panel first, and then to the list's guidance list when it exists.
		mapCanvas.updateStatus(status, message, value1, value2, value3, value4);
		if (listOverlay.getGuidanceList() != null) {
			listOverlay.getGuidanceList().onStatus(status, message, value1, value2,
					value3, value4);
		}
	}

	public void onStart() {
		super.onStart();
		// Only the list side is enabled here.
		listOverlay.setOffRouteEnabled(true);
	}

	public void setOffRouteEnabled(boolean enabled) {
		super.setOffRouteEnabled(enabled);
		// The panel's off-route mode and the session indicator both follow the flag.
		mapCanvas.setOffRouteMode(enabled);
		if (enabled) {
			AppState.session.indicator.show();
		} else {
			AppState.session.indicator.hide();
		}
	}

	public void onRetry() {
		super.onRetry();
		// The list overlay leaves off-route mode after the superclass retry.
		listOverlay.setOffRouteEnabled(false);
	}

	public void onStop2() {
		syncGpsState();
	}

	public void setStartAndSearch(String name, String address) {
		this.startName = name;
		PoiMarker marker = new PoiMarker(name, address);
		// Caches name to address, and the new marker becomes the start marker for the next onShow.
		Cache.storeValue(name, address);
		setRouteLine(marker);
		showBusStartMenu();
	}

	private void requestBusStart() {
		activeRequest = new HttpRequest(AppState.busStartUrl, AppState.host, AppState.port,
				"GET");
		RoundSearchScreen screen = new RoundSearchScreen();
		// The reply is delivered to a new RoundSearchScreen, not to this page.
		activeRequest.setListener(screen);
		rememberMenuAndShowWait();
		mapCanvas.showWaiting("请稍候...");
		MapPoint point = mapCanvas.getCenter();
		// Sends the encoded centre as "bs", the cached description as "bsDesc" only when one
		// exists, and "bc" fixed to "1".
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
		// The end point becomes the marker that setRouteLine stores as the start marker.
		PoiMarker marker = new PoiMarker(end, address);
		Cache.storeValue(end, address);
		setRouteLine(marker);
		showBusEndMenu();
	}

	private void requestBusRoute() {
		activeRequest = new HttpRequest(AppState.busRouteUrl, AppState.host, AppState.port,
				"GET");
		RoundSearchScreen screen = new RoundSearchScreen();
		activeRequest.setListener(screen);
		rememberMenuAndShowWait();
		mapCanvas.showWaiting("请稍候...");
		// The city, start and stop values are the ones last given to setBusRoute or set by
		// requestBusStart; the end is the encoded map centre, with its cached description when
		// present.
		activeRequest.addExtraHeader("city", cityName);
		activeRequest.addExtraHeader("bs", startName);
		activeRequest.addExtraHeader("bsDesc", busStopName);
		MapPoint point = mapCanvas.getCenter();
		activeRequest.addExtraHeader("be", Codec.encode(point.x, point.y));
		String desc = Cache.lookup(point.x, point.y);
		if (desc != null) {
			activeRequest.addExtraHeader("beDesc", desc);
		}
		activeRequest.addExtraHeader("bc", "1");
		Dispatcher.getInstance().send(activeRequest, false);
	}

	private void requestPayment() {
		MapPoint point = mapCanvas.getCenter();
		String code = Codec.encode(point.x, point.y);
		// The pay URL is AppState.serverUrl followed by "/navi/pay". The reply handler receives no
		// reference to this page, and the request is sent before the wait menu appears.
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
