/*
 * Handles a finished network load. A body starting with '<' is parsed as a page and shown on a new
 * RoundSearchScreen. Any other body is read as a call whose quoted arguments go to
 * ScriptEngine.navPay. Errors and empty bodies become a message on the current search or route
 * screen.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.AlertType;

public class NetworkResponseHandler implements LoadCallback {
	// 0表示XML,1表示json
	private static byte TYPE_XML = 0;
	private static byte TYPE_JSON = 1;

	/**
	 * Only the first byte decides, so the array must be non-empty, which onResponse checks before
	 * calling this.
	 */
	private byte detectType(byte[] response) {
		return response[0] == '<' ? TYPE_XML : TYPE_JSON;
	}

	public void onResponse(final byte[] response, String encoding) {
		if (response.length == 0) { // 空应答：按网络错误处理
			// Error 0 with no message falls through to the default failure text in onError.
			onError(0, null);
			return;
		}
		byte type = detectType(response);
		if (TYPE_XML == type) {
			if (AppState.context.getCurrentScreen() instanceof RouteScreen) { // the map waits no more
				((RouteScreen) AppState.context.getCurrentScreen()).restoreMenu();
				((RouteScreen) AppState.context.getCurrentScreen()).getMapCanvas().hideWaiting();
			}
			PageParser handler = new PageParser();
			final RoundSearchScreen searchScreen = new RoundSearchScreen();
			final ScriptContext pageData = handler.parse(response);
			searchScreen.setPageData(pageData);
			// The parsed page's own visibility flag is passed on to showScreen.
			AppState.context.showScreen(searchScreen, pageData.isVisible());
		} else if (TYPE_JSON == type) {
			try {
				// The body is decoded as UTF-8, and at least six arguments are expected, in the
				// order navPay takes them.
				String[] array = parseParams(new String(response, "utf-8"));
				ScriptEngine.getInstance().navPay(array[0], array[1], array[2],
						array[3], array[4], array[5]);
			} catch (UnsupportedEncodingException e) {
			}
		}

	}

	public void onDone() {
	}

	public void onError(int error, String errorMsg) {
		// Timeouts and the listed connection codes replace any supplied message; other codes keep
		// errorMsg unless it is null.
		if (error == 408) {
			errorMsg = "网络连接超时";
		} else if (error == 10000 || error == 10002 || error == 10001
				|| error == 10003 || error == 19999) {
			errorMsg = "网络连接失败";
		} else if (errorMsg == null) {
			errorMsg = "网络连接失败";
		}
		// Only search and route screens display the error; on any other screen nothing is shown.
		BaseScreen baseScreen = AppState.context.getCurrentScreen();
		if (baseScreen != null && baseScreen instanceof RoundSearchScreen) {
			AppState.context.showAlert(null, null, null, AlertType.ERROR,
					errorMsg);
		} else if (baseScreen != null && baseScreen instanceof RouteScreen) {
			((RouteScreen) baseScreen).restoreMenu();
			((RouteScreen) baseScreen).getMapCanvas().clear();
			((RouteScreen) baseScreen).getMapCanvas().showMessage(errorMsg);
			((RouteScreen) baseScreen).getMapCanvas().showMessage(errorMsg);
		}

	}

	// extracts the quoted arguments of a call like name('a','b',...)
	private String[] parseParams(String result) {
		// Takes the text after the first '(' up to, but not including, the last character. For
		// f('a','b') this gives 'a','b', which splits into 'a' and 'b'. Each piece becomes a and b
		// by dropping everything up to its first quote and its final character.
		String params = result.substring(result.indexOf("(") + 1,
				result.length() - 1);
		String[] array = StringUtil.split(params, ',');
		for (int i = 0, size = array.length; i < size; i++) {
			int index = array[i].indexOf("'");
			array[i] = array[i].substring(index + 1,
					array[i].length() - 1);
		}
		return array;
	}

}
