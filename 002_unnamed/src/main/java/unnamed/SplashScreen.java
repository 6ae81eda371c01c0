/*
 * Startup screen that shows a splash image, a progress bar, a tip and a skip button while
 * startLoading runs the start-up steps in a fixed order. It restores settings from SystemStore
 * (writing defaults when absent) and moves the bar after each step. It then sends the home-page
 * request with itself as listener, plus splash-image and pak0 requests. A response, an ignorable
 * error or the skip button lead to openHome. Skipping before the home request exists sets
 * pendingHome instead, so startLoading stops early and opens home itself.
 */
package unnamed;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Timer;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Image;

public class SplashScreen extends BaseScreen implements LoadCallback {
	private Image splashImage = null;
	/**
	 * While true, onShow only sets the background and lays out no widgets.
	 */
	private boolean showSplash = true;
	private ProgressBar progressBar = new ProgressBar();
	private TextButton skipButton = new TextButton("跳过");
	private boolean pendingHome = false;
	private TextBlock logoLabel = new TextBlock("版本:1.0.4");
	private HttpRequest homeRequest = null;
	/**
	 * Item gap of the navigator, saved in onShow and put back in onHide.
	 */
	private int savedItemGap = 5;

	public SplashScreen() {
		try {
			// On an IOException the screen keeps a null background image.
			this.splashImage = loadSplashImage();
		} catch (IOException localIOException) {
		}
		this.skipButton.setListener(this);
		// The bar starts at 5 of 100; startLoading reads this to choose its progress values.
		this.progressBar.setMax(100);
		this.progressBar.setValue(5);
		this.progressBar.setLabel("正在启动，请稍候...");
	}

	private Image loadSplashImage() throws IOException {
		// A stored image under splash_img takes precedence over the bundled /welcome.png.
		byte[] data = SystemStore.getInstance()
				.load("splash_img");
		Image image = null;
		if (data == null)
			image = Image.createImage("/welcome.png");
		else
			image = Image.createImage(data, 0, data.length);
		return image;
	}

	public void setShowSplash(boolean value) {
		this.showSplash = value;
	}

	private void requestSplash() {
		HttpRequest request = new HttpRequest(AppState.splashUrl,
				AppState.host, AppState.port, "GET");
		// Priority 0, below the default of 5 that HttpRequest uses.
		request.setPriority((byte) 0);
		try {
			// The stored last-modified text becomes If-Modified-Since; any failure is ignored and
			// the request goes out without it.
			byte[] data = SystemStore.getInstance().load(
					"lastmodify_splash");
			if (data != null)
				request.addHeader("If-Modified-Since", new String(data, "utf-8"));
		} catch (Exception localException) {
		}
		request.setListener(new SplashCallback(this));
		Dispatcher.getInstance().send(request, false);
	}

	private void requestPak0() {
		HttpRequest request = new HttpRequest("/ezmappak0/0", AppState.host,
				AppState.port, "GET");
		request.setPriority((byte) 0);
		try {
			byte[] data = SystemStore.getInstance().load(
					"lastmodify_pak0");
			if (data != null)
				request.addHeader("If-Modified-Since", new String(data, "utf-8"));
		} catch (Exception localException) {
		}
		request.setListener(new PakDownloadListener(this));
		Dispatcher.getInstance().send(request, false);
	}

	/**
	 * Returns null both when the key is missing and when the bytes cannot be decoded as UTF-8.
	 */
	private String readCacheString(String key) {
		String val = null;
		byte[] data = SystemStore.getInstance().load(key);
		if (data == null)
			return null;

		try {
			val = new String(data, "utf-8");
		} catch (UnsupportedEncodingException localUnsupportedEncodingException) {
			return null;
		}
		return val;
	}

	private void ensurePak0() {
		SystemStore.getInstance();
		// The bundled /0 resource is copied into NavMapFile under pak0 only when no copy is stored
		// yet.
		byte[] data = NavMapFile.getInstance().load("pak0");
		if (data == null) {
			data = StreamUtil.readAll(getClass().getResourceAsStream("/0"));
			NavMapFile.getInstance().save("pak0", data);
		}
	}

	public void startLoading() {
		// The record manager gets this bar as its listener before initRecords runs.
		RecordStoreManager.getInstance().setListener(this.progressBar);
		RecordStoreManager.getInstance().initRecords();
		int v = 1;
		// v picks one of two series of bar values: still below 10 (e.g. the initial 5) uses 10,
		// 15, 20, 25, 30; otherwise 38, 42, 45, 48, 50.
		if (this.progressBar.getValue() < 10)
			v = 0;
		else
			v = 1;
		String code = System
				.getProperty("com.sonyericsson.net.mnc");
		// A present platform property overrides the stored operator code.
		if (code != null) {
			AppState.operatorCode = code;
		}

		String val = this.readCacheString("connmode");
		if (val != null) {
			// Operator 01 accepts uniwap (3) and uninet (4), defaulting to 3; others accept cmwap
			// (1) and cmnet (2), defaulting to 1. Mode 1 later makes HttpRequest report GET and
			// add X-Online-Host.
			if (AppState.operatorCode.equals("01")) {
				if ("uniwap".equalsIgnoreCase(val))
					AppState.connectionMode = 3;
				else if ("uninet".equalsIgnoreCase(val))
					AppState.connectionMode = 4;
				else
					AppState.connectionMode = 3;
			} else if ("cmwap".equalsIgnoreCase(val))
				AppState.connectionMode = 1;
			else if ("cmnet".equalsIgnoreCase(val))
				AppState.connectionMode = 2;
			else
				AppState.connectionMode = 1;
		} else if (AppState.operatorCode.equals("01")) {
			// With nothing stored, the default name is saved so later starts read it back.
			SystemStore.getInstance().save("connmode", "uniwap".getBytes());
			AppState.connectionMode = 3;
		} else {
			SystemStore.getInstance().save("connmode", "cmwap".getBytes());
			AppState.connectionMode = 1;
		}
		this.progressBar.setValue(v != 0 ? 38 : 10);
		this.progressBar.setLabel("正在初始化字体...");
		// Each progress change is followed by a flush of AppContext under AppState.lock.
		synchronized (AppState.lock) {
			AppContext.getInstance().flush();
		}
		HzkFontRenderer.getInstance();
		this.progressBar.setValue(v != 0 ? 42 : 15);
		this.progressBar.setLabel("正在初始化地图样式...");
		synchronized (AppState.lock) {
			AppContext.getInstance().flush();
		}
		String style = this.readCacheString("mapstyle");
		if (style != null) {
			// day gives style 1 and neight style 2; any other stored text, and a first start, give
			// 0.
			if ("day".equalsIgnoreCase(style))
				AppState.mapStyle = 1;
			else if ("neight".equalsIgnoreCase(style))
				AppState.mapStyle = 2;
			else
				AppState.mapStyle = 0;
		} else {
			SystemStore.getInstance().save("mapstyle", "auto".getBytes());
			AppState.mapStyle = 0;
		}
		try {
			if(AppState.mapStyle==1) {
				AppState.styleArchive = new StyleArchive("/d.bin","/");
			}else if(AppState.mapStyle==2) {
				AppState.styleArchive = new StyleArchive("/n.bin","/");
			}else {
				// Style 0 picks the archive from AppState.getCurrentStyle and schedules
				// ModeSwitchTask every 600000 ms (10 minutes), first after the same delay.
				final int net = initMapTiles();
				Timer timer = new Timer();
				timer.scheduleAtFixedRate(new ModeSwitchTask(net), 600000L, 600000L);
			}
			
		} catch (Exception e) {
			// A failure here is printed and start-up continues without stopping.
			e.printStackTrace();
		}
		
		this.progressBar.setValue(v != 0 ? 45 : 20);
		this.progressBar.setLabel("正在初始化地图配置文件...");
		synchronized (AppState.lock) {
			AppContext.getInstance().flush();
		}
		// Ensures the stored pak0 copy exists before the dispatcher and GPS steps.
		this.ensurePak0();
		Dispatcher.getInstance();
		this.progressBar.setValue(v != 0 ? 48 : 25);
		this.progressBar.setLabel("正在启动GPS...");
		synchronized (AppState.lock) {
			AppContext.getInstance().flush();
		}
		GpsTracker tracker = new GpsTracker();
		AppState.gpsTracker = tracker;
		Platform.getInstance().setGpsTracker(tracker);
		String gpson = this.readCacheString("OPENGPSONSTART");
		// yes starts GPS and sets tracker state 4, no sets -1, any other stored text leaves the
		// tracker as created; with nothing stored GPS starts and yes is saved.
		if (gpson != null) {
			if ("yes".equalsIgnoreCase(gpson)) {
				Platform.getInstance().startGps();
				AppState.gpsTracker.setState((byte) 4);
			} else if ("no".equalsIgnoreCase(gpson)) {
				AppState.gpsTracker.setState((byte) -1);
			}
		} else {
			SystemStore.getInstance().save("OPENGPSONSTART",
					"yes".getBytes());
			Platform.getInstance().startGps();
			AppState.gpsTracker.setState((byte) 4);
		}
		AppState.lastIcode = this.readCacheString("ic");
		// Without a stored ic value a built-in default is used.
		if (AppState.lastIcode == null)
			AppState.lastIcode = "9f11c774533e";
		String val2 = this.readCacheString("its_vtime");
		// Missing values are saved from the current AppState defaults; stored ones are parsed as
		// ints.
		if (val2 == null)
			SystemStore.getInstance().save("its_vtime",
					String.valueOf(AppState.refreshInterval).getBytes());
		else {
			AppState.refreshInterval = Integer.parseInt(val2);
		}
		String rctype = this.readCacheString("rctype");
		if (rctype == null)
			SystemStore.getInstance().save("rctype",
					String.valueOf(AppState.routeType).getBytes());
		else {
			AppState.routeType = Integer.parseInt(rctype);
		}
		try {
			AppState.pinImage = Image.createImage("/pin.png");
		} catch (IOException localIOException4) {
		}
		// Skip was pressed before this point, so home opens now and none of the three requests
		// below are sent.
		if (this.pendingHome) {
			this.openHome();
			return;
		}
		// Passing this bar lets the request's progress updates show on the splash screen.
		this.homeRequest = new HttpRequest(AppState.homeUrl,
				AppState.host, AppState.port, "GET", this.progressBar);
		StringBuffer buf = new StringBuffer(30);
		buf.append("正在通过");
		buf.append(AppState.getNetworkName());
		buf.append("连网");
		this.progressBar.setValue(v != 0 ? 50 : 30);
		this.progressBar.setLabel(buf.toString());
		synchronized (AppState.lock) {
			AppContext.getInstance().flush();
		}
		try {
			byte[] homeCache = SystemStore.getInstance().load(
					"lastmodify_homepage");
			if (homeCache != null)
				this.homeRequest.addHeader("If-Modified-Since", new String(
						homeCache, "utf-8"));
		} catch (Exception localException4) {
		}
		// This screen receives the home page through onResponse or onError.
		this.homeRequest.setListener(this);
		Dispatcher.getInstance().send(this.homeRequest);
		TipsProvider.getInstance().requestUpdate();
		this.requestSplash();
		this.requestPak0();
	}

	private int initMapTiles() {
		int type = AppState.getCurrentStyle();
		if (type == 1)
			AppState.styleArchive = new StyleArchive("/d.bin", "/");
		else {
			AppState.styleArchive = new StyleArchive("/n.bin", "/");
		}
		return type;
	}

	public void onSelect(ToggleItem item) {
		// OK on the network alert from onError still opens home; cancel exits the application.
		if (AlertScreen.okCommand == item) {
			this.openHome();
		} else if (AlertScreen.cancelCommand == item)
			AppState.midlet.notifyDestroyed();
		else
			super.onSelect(item);
	}

	public void onResult(TextButton button) {
		// The skip button reports itself here.
		if (button == this.skipButton)
			this.skipSplash();
	}

	public void onShow(ScreenNavigator navigator) {
		super.onShow(navigator);
		navigator.setFullScreen(true);
		this.savedItemGap = navigator.getItemGap();
		navigator.setItemGap(0);
		navigator.setBackgroundImage(this.splashImage);
		if (this.showSplash)
			return;

		this.progressBar.setActive(true);
		// Layout example: inner height 300, logo 20, bar 30, skip 25, tips 40 gives available 295,
		// total space 245, top spacer 171 (70 percent) and bottom spacer 245-171-25-40-5 = 4.
		int availableHeight = navigator.getInnerHeight() - 5;
		int[] logoLabelSize = this.logoLabel.getPreferredSize(
				AppContext.getTheme(), navigator.getScreenWidth(),
				navigator.getInnerHeight());
		int[] progressBarSize = this.progressBar.getPreferredSize(
				AppContext.getTheme(), navigator.getScreenWidth(),
				navigator.getInnerHeight());
		int[] skipButtonSize = this.skipButton.getPreferredSize(
				AppContext.getTheme(), navigator.getScreenWidth(),
				navigator.getInnerHeight());

		TipsProvider tipsProvider = TipsProvider.getInstance();
		TextBlock tipsLabel = new TextBlock(tipsProvider.nextTip(true));

		int[] tipsLabelSize = tipsLabel.getPreferredSize(AppContext
				.getTheme(), navigator.getScreenWidth(), navigator.getInnerHeight());
		int spaceOnTop = 0;
		int spaceBelowTop = 0;
		int totalSpace = availableHeight - progressBarSize[1] - logoLabelSize[1];
		int topSpace = totalSpace * 70 / 100;
		int bottomSpace = totalSpace - topSpace - skipButtonSize[1]
				- tipsLabelSize[1] - 5;
		this.logoLabel.setColor(16777215);
		navigator.addItem(this.logoLabel);
		navigator.addItem(new Spacer(topSpace));
		navigator.addItem(this.progressBar);
		Spacer spaceComp = new Spacer(3);
		tipsLabel.setBold(true);
		tipsLabel.setColor(6453144);
		tipsLabel.setAlignment(1);
		navigator.addItem(spaceComp);
		navigator.addItem(tipsLabel);
		navigator.addItem(new Spacer(bottomSpace));
		this.skipButton.setAlignment(1);
		navigator.addItem(this.skipButton);
	}

	public void onHide() {
		this.screen.setFullScreen(false);
		this.screen.setBackgroundImage(null);
		this.screen.setItemGap(this.savedItemGap);
		this.progressBar.setActive(false);
		if (this.homeRequest != null || this.pendingHome) // the splash is left for good, not laid out again
			this.splashImage = null;
		super.onHide();
	}

	private void openHome() {
		// The home page is built and loaded only once, on the first call.
		if (AppState.homePage == null) {
			AppState.homePage = new PageController();
			AppState.homePage.loadPage();
		}
		// A page that needs an upgrade triggers the version request instead of being shown.
		if (AppState.homePage.needsUpgrade())
			this.requestVersionInfo();
		else
			AppState.navigator
					.show(AppState.homePage);
	}

	private void requestVersionInfo() {
		HttpRequest request = new HttpRequest(AppState.versionUrl,
				AppState.host, AppState.port, "GET");
		// The extra pairs carry the vendor and version to the version URL; RoundSearchScreen
		// handles the answer.
		request.addExtraHeader("vendor", "Sony-Ericsson");
		request.addExtraHeader("ver", "1.0.4");
		request.setListener(new RoundSearchScreen());
		Dispatcher.getInstance().send(request, false);
	}

	public void onDone() {
	}

	public void onError(int code, String message) {
		// Codes 408 and 304, or a home request already marked done, go straight to openHome; other
		// failures show an alert whose OK or cancel lands in onSelect.
		if ((code != 408) && (code != 304) && (!this.homeRequest.isFinished())) {
			StringBuffer buf = new StringBuffer(64);
			buf.append("【畅易行】程序通过“");
			buf.append(AppState.getNetworkName());
			buf.append("”连接网络失败。\r");
			buf.append("如果您连续出现此错误提示，请进入【畅易行】主界面点击“更多”进入“系统设置”里进行更改网络接入方式后重试。\r");
			buf.append("或者可能您还未开通GPRS，或者GPRS暂时不可用，请与本地无线网络服务商联系。");
			AppState.navigator.showAlert(null, null, this,
					AlertType.ERROR, buf.toString());
		} else
			this.openHome();
	}

	public void onResponse(byte[] data, String lastModified) {
		try {
			// The page and its last-modified text are cached for the next start's
			// If-Modified-Since; a save failure is ignored and home still opens.
			if (lastModified != null) SystemStore.getInstance().save("lastmodify_homepage",
					lastModified.getBytes("utf-8"));
			SystemStore.getInstance().save("homepage", data);
		} catch (Exception localException) {
		}
		this.openHome();
	}

	private void skipSplash() {
		if (this.homeRequest != null) {
			// markDone sets state 3, so the request then counts as finished and cancelled and a
			// later error also ends in openHome.
			this.homeRequest.markDone();
			this.openHome();
		} else {
			// The home request does not exist yet; startLoading checks this flag before building
			// it.
			this.pendingHome = true;
		}
	}
}
