/*
 * LoadCallback that turns a server reply into either a page or a script call. A reply starting
 * with '<' is parsed and shown in a RoundSearchScreen. Any other reply is decoded as UTF-8 text of
 * the form name('a','b',...) and, for the two known names with enough arguments, passed to
 * ScriptEngine. Errors become a message shown as an alert or on the route map, depending on the
 * current screen.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.AlertType;

public class NetworkMessageHandler implements LoadCallback {

	private static byte	TYPE_XML	= 0;

	private static byte	TYPE_TEXT	= 1;

	private static String	navCommand	= "contiNav";

	private static String	tmcCommand	= "contiTmcBj";

	public NetworkMessageHandler() {
	}

	private byte detectType(byte[] d) {

		// An empty reply has no first byte and is treated as text.
		if (d.length > 0 && d[0] == '<') {
			return TYPE_XML;
		}

		return TYPE_TEXT;
	}

	public void onDone() {
	}

	public void onError(int errorNum, String errorStr) {

		String error = null;
		switch (errorNum) {
			// 408 gets a timeout message; the listed codes, and any other code without text, get
			// the same failure message; other codes show the text supplied.
			case 408:
				error = "网络连接超时";
				break;

			case 10000:
			case 10002:
			case 10001:
			case 10003:
			case 19999:
				error = "网络连接失败";
				break;

			default:
				if (errorStr == null) {
					error = "网络连接失败";
				}
				else {
					error = errorStr;
				}
		}

		// Only RoundSearchScreen and RouteScreen display the error; on any other screen it is
		// dropped.
		BaseScreen screen = AppState.navigator.getCurrentScreen();
		if (screen != null && screen instanceof RoundSearchScreen) {

			AppState.navigator.showAlert(null, null, null, AlertType.ERROR, error);
		}
		else if (screen != null && screen instanceof RouteScreen) {

			((RouteScreen) screen).restoreMenu();
			((RouteScreen) screen).getMapCanvas().reset();
			((RouteScreen) screen).getMapCanvas().setMessage(error);
			((RouteScreen) screen).getMapCanvas().setMessage(error);
		}
	}

	public void onResponse(byte[] result, String lastModify) {
		byte type = detectType(result);

		if (type == TYPE_XML) {

			PageParser pp = new PageParser();
			RoundSearchScreen pds = new RoundSearchScreen();
			ScriptContext rd = pp.parse(result);
			pds.setPageData(rd);
			AppState.navigator.showScreen(pds, rd.isVisible());

		}
		else if (type == TYPE_TEXT) {
			String body = null;
			try {
				// If UTF-8 decoding is unsupported, the exception is swallowed and the reply is
				// ignored.
				body = new String(result, "utf-8");
				String command = extractCommand(body);
				if (command != null) {
					String args[] = parseArguments(body);
					dispatch(command, args);
				}
			}
			catch (UnsupportedEncodingException e) {
			}
		}
	}

	private String extractCommand(String body) {

		// The command is everything before the first '('; a reply without one is not treated as a
		// call.
		int startIdx = body.indexOf("(");
		if (startIdx < 0) {
			return null;
		}
		String command = body.substring(0, startIdx);

		return command;
	}

	private String[] parseArguments(String body) {

		int open = body.indexOf("(");
		// At least one character must follow '(', because the last character is taken as the
		// closing parenthesis and cut off.
		if (open < 0 || body.length() - 1 < open + 1) {
			return new String[0];
		}
		String arguments = body.substring(open + 1, body.length() - 1);
		String[] array = StringUtil.split(arguments, ',');
		int l = array.length;
		for (int i = 0; i < l; i++) {

			// Each argument keeps the text between its first quote and its last character, so 'ab'
			// becomes ab; an item without a quote keeps all but its last character, and an empty
			// item stays empty.
			int startIdx = array[i].indexOf("'");
			int endIdx = array[i].length() - 1;
			if (endIdx < startIdx + 1) {
				array[i] = "";
			}
			else {
				array[i] = array[i].substring(startIdx + 1, endIdx);
			}

		}

		return array;
	}

	private void dispatch(String command, String[] args) {

		// navCommand needs six arguments and tmcCommand one; a known name with too few arguments,
		// or any other name, is ignored.
		if (command.equals(navCommand) && args.length >= 6) {
			ScriptEngine se = ScriptEngine.getInstance();
			se.navPay(args[0], args[1], args[2], args[3], args[4], args[5]);
		}
		else if (command.equals(tmcCommand) && args.length >= 1) {
			ScriptEngine se = ScriptEngine.getInstance();
			se.tmcRequest(args[0]);
		}
	}
}
