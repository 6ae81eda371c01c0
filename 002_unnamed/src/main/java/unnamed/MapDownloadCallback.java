/*
 * Handles the result of a tile-status download for a TileIndex: a text body of per-id type codes
 * is packed into a 10000-entry byte table and installed on the owner. Every path, success or
 * error, finishes the owner's updater. Errors also show a message on the map panel when a route
 * screen is showing.
 */
package unnamed;

class MapDownloadCallback implements LoadCallback {

	private final TileIndex owner;

	MapDownloadCallback(TileIndex owner) {
		this.owner = owner;
	}

	public void onDone() {
		TileIndex.getUpdater(owner).finish();
	}

	public void onError(int fl, String msg) {
		TileIndex.getUpdater(owner).finish();
		BaseScreen disp = AppState.navigator.getCurrentScreen();
		if (disp != null && disp instanceof RouteScreen) {
			MapPanel ms = ((RouteScreen) disp).getMapCanvas();
			if (ms != null) {
				// 408 gets the timeout text; the listed codes get the generic connection-failure
				// text, as does any other code that arrived without a message.
				switch (fl) {
				case 408:
					msg = "网络连接超时";
					break;
				case 10000:
				case 10002:
				case 10001:
				case 10003:
				case 19999:
					msg = "网络连接失败";
					break;
				default:
					if (msg == null) {
						msg = "网络连接失败";
					}
					break;
				}
				ms.showMessage(msg);
			}
		}
	}

	public void onResponse(byte[] b, String ctype) {
		byte[] v1 = new byte[10000];
		String s = new String(b);
		String[] datas = StringUtil.split(s, '\r');
		try {
			String ln = null;
			int idx = 0;
			int idx1 = 1;
			int idx2 = -1;
			String seprator = ",";
			String id, val;
			char fc, lc;
			int ftype, ltype;
			int rc = 0;
			// each line: "<id>,<first type>?<last type>", types A, B, C or Z
			for (int i = 0; i < datas.length; i++) {
				ln = datas[i];
				idx2 = ln.indexOf(seprator);
				if (idx2 < 1) {
					continue;
				}
				id = ln.substring(0, idx2);
				val = ln.substring(idx2 + 1);
				fc = val.charAt(0);
				lc = val.charAt(2);
				ftype = 0;
				ltype = 0;
				rc = 0;
				if ('A' == lc) {
					ltype = 1;
				} else if ('B' == lc) {
					ltype = 2;
				} else if ('C' == lc) {
					ltype = 3;
				} else if ('Z' == lc) {
					ltype = 4;
				}
				if ('A' == fc) {
					ftype = 1;
				} else if ('B' == fc) {
					ftype = 2;
				} else if ('C' == fc) {
					ftype = 3;
				} else if ('Z' == fc) {
					ftype = 4;
				}
				rc = Short.parseShort(id);
				if (rc < 0 || rc >= 10000) {
					continue;
				}
				if (ltype <= 0 || ltype >= 5 || ftype <= 0 || ftype >= 5) {
					throw new Exception("wrong type: " + ln);
				}
				// Last type goes in the high four bits and first type in the low four, so "12,B?C"
				// stores (3 << 4) | 2 = 50 at index 12.
				v1[rc] = (byte) ((ltype << 4) | ftype);
			}
			// Reached only if every line parsed; an unknown type letter or an id that Short cannot
			// parse abandons the whole table, yet the update time and finish below still run.
			TileIndex.setData(
					this.owner, null);
			TileIndex.setData(
					this.owner, v1);
			TileIndex.getCallback(
					this.owner).trackingSession.refresh();
		} catch (Exception ex) {
		}
		TileIndex
				.setLastUpdate(this.owner,
						System.currentTimeMillis());
		TileIndex.getUpdater(this.owner).finish();
		s = null;
		v1 = null;
	}
}
