/*
 * Shows a page described by a parsed ScriptContext and routes user actions into ScriptEngine
 * scripts run against that page. onShow adds the page's items, indexes them in cache by position
 * and hooks this screen into their menus; onSelectionChanged uses that index to swap the menu and
 * run an item's tag script. onResponse turns downloaded page bytes into a new screen of the same
 * class. onEnter takes over the GPS tracker callback, and onResult(GpsData) builds the bundled
 * round-search page for the current position, then hands the callback back.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

public class RoundSearchScreen extends BaseScreen implements ResultCallback,
		StatusListener, LoadCallback {

	private ScriptContext pageData = null;
	private Object targetComponent;
	private StatusListener previousListener;

	/**
	 * A ScriptAction runs its call script first, then its function with arguments; exceptions are
	 * swallowed, so a failing call also skips the function.
	 */
	public void onSelect(ToggleItem mi) {
		if (mi instanceof ScriptAction) {
			ScriptAction a = (ScriptAction) mi;
			String call = a.getCall();
			String function = a.getFunction();

			try {
				if (call != null) {
					ScriptEngine.getInstance().runScript(pageData, call);
				}

				if (function != null) {

					ScriptEngine.getInstance().runScriptSafe(pageData, function, a.getArgs());

				}
			} catch (Exception ex) {
			}
		} else {
			super.onSelect(mi);
		}
	}

	public void onShow(ScreenNavigator manager) {
		super.onShow(manager);

		manager.setKeepHistory(true);

		int inputCount = 0;
		InputItem lastInput = null;

		manager.setTitle(pageData.getTitle());
		menu = pageData.getMenu();
		menu.setListener(this);
		manager.setMenu(menu);

		java.util.Vector essb = pageData.getItems();

		if (essb != null) {
			int num = 0;
			int essbs = essb.size();
			Component toAdd = null;

			for (int i = 0; i < essbs; i++) {
				toAdd = (Component) essb.elementAt(i);
				manager.addItem(toAdd);
				// Keys count up from 0 in item order, so onSelectionChanged can look a component
				// up by its position h.
				cache.put(new Integer(num++), toAdd);

				if (toAdd instanceof LabelItem) {
					LabelItem prl = (LabelItem) toAdd;

					if (prl.getTarget() != null) {
						prl.getTarget().setListener(this);
					}
				} else if (toAdd instanceof CaptionedTextItem) {
					CaptionedTextItem il = (CaptionedTextItem) toAdd;

					if (il.getListener() != null) {
						il.getListener().setListener(this);
					}
				} else if (toAdd instanceof InputItem) {
					InputItem ei = (InputItem) toAdd;
					ei.setListener(this);

					if (ei.getTarget() != null) {
						ei.getTarget().setListener(this);
					}

					inputCount++;
					lastInput = ei;
				}
			}

			toAdd = null;
		}

		essb = null;

		// 只有一个输入框且为空时，直接进入编辑
		if (inputCount == 1) {
			// lastInput is non-null here because inputCount only rises where it is assigned.
			if (lastInput.getValue() == null || "".equals(lastInput.getValue())) {
				manager.resetFocus();
				lastInput.onSelect();
			}
		}
	}

	public void onHide() {
		super.onHide();
	}

	/**
	 * Saves the tracker's current callback so onResult(GpsData) can restore it after the one
	 * result it handles.
	 */
	public void onEnter() {
		 
			GpsTracker g = ((GpsTracker)Platform
					.getInstance().getGpsTracker());
			 
			previousListener = g.getCallback();
			g.setCallback(this);
	}
	
	public void onSelectionChanged(int w, int h) {
		if (cache == null) {
			return;
		}

		// w is not read; h indexes cache. A component of any other type keeps the current menu and
		// runs no script.
		targetComponent = cache.get(new Integer(h));
		String tag = null;

		if (targetComponent instanceof LabelItem) {
			LabelItem item = (LabelItem) targetComponent;

			if (item.getTarget() != null) {
				menu = item.getTarget();
			} else {
				menu = pageData.getMenu();
			}

			tag = item.getTag();
		} else if (targetComponent instanceof CaptionedTextItem) {
			CaptionedTextItem item = (CaptionedTextItem) targetComponent;

			if (item.getListener() != null) {
				menu = item.getListener();
			} else {
				menu = pageData.getMenu();
			}

			tag = item.getTitle();
		} else if (targetComponent instanceof InputItem) {
			InputItem item = (InputItem) targetComponent;

			if (item.getTarget() != null) {
				menu = item.getTarget();
			} else {
				menu = pageData.getMenu();
			}
		}

		// Only LabelItem tags and CaptionedTextItem titles supply a script; null or empty skips
		// it, and pending page state is cleared before the run.
		if ((tag != null) && !"".equalsIgnoreCase(tag)) {

			pageData.clearPending();

			try {
				ScriptEngine.getInstance().runScript(pageData, tag);
			} catch (Exception ex) {
			}
		}

		screen.setMenu(menu);
	}

	/**
	 * Runs y when b is true, else p, against this page; exceptions are ignored.
	 */
	public void onResult(boolean b, String y, String p) {
		try {
			if (b) {
				ScriptEngine.getInstance().runScript(pageData, y);
			} else {
				ScriptEngine.getInstance().runScript(pageData, p);
			}
		} catch (Exception ex) {
		}
	}
	
	public void onDone() {
	}

	/**
	 * Example: 408 shows the timeout message, and 10000-10003 or 19999 the failure message; any
	 * other code keeps s, falling back to the failure message only when s is null.
	 */
	public void onError(int errorCode, String s) {
		if (errorCode == 408) {
			s = "网络连接超时";
		} else if ((errorCode == 10000) || (errorCode == 10002) ||
				(errorCode == 10001) || (errorCode == 10003) ||
				(errorCode == 19999)) {
			s = "网络连接失败";
		} else if (s == null) {
			s = "网络连接失败";
		}

		AppState.navigator.showAlert(null, null, null, AlertType.ERROR, s);
	}
	
	/**
	 * title is not used; the parsed page's visibility flag is passed to showScreen.
	 */
	public void onResponse(byte[] dt, String title) {
		PageParser sdp = new PageParser();
		RoundSearchScreen msp = new RoundSearchScreen();
		ScriptContext sc = sdp.parsePage(dt);
		 
		msp.setPageData(sc);
		AppState.navigator.showScreen(msp, sc.isVisible());
		 dt = null;
		msp = null;
	}

	public void setPageData(ScriptContext pageData) {
		this.pageData = pageData;
	}

	public void onProgress(int progress) {
		// The byte cast keeps 0-127 as they are; larger ints wrap.
		AppState.gpsIcon.setStatus((byte) progress);
	}

	/**
	 * Ignores result and reads AppState.gpsData instead; without it the language id falls back to
	 * AppState.lastIcode. The page comes from the bundled /roundsearch.xml resource.
	 */
	public void onResult(GpsData result) {
		byte[] data = StreamUtil.readAll(getClass().getResourceAsStream(
				'/' + "roundsearch.xml"));
		PageParser sdp = new PageParser();
		String langId = AppState.lastIcode;

		if (AppState.gpsData != null) {
			langId = Codec.encode(AppState.gpsData.point.x,
					AppState.gpsData.point.y);
		}

		sdp.setLanguage(langId);

		RoundSearchScreen sd = new RoundSearchScreen();
		ScriptContext sc7 = sdp.parsePage(data);

		sd.setPageData(sc7);
		AppState.navigator.show(sd);
		data = null;
		sd = null;
		 
			GpsTracker g = ((GpsTracker)Platform
					.getInstance().getGpsTracker());
			 
			
			// Restoring here makes the takeover from onEnter last for exactly one result.
			g.setCallback(previousListener);
		 
	}

}
