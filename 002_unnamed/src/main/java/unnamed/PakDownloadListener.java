/*
 * Saves a downloaded pak0 package through NavMapFile. If a pak0 last-modified stamp already
 * exists, an update flag is saved and the map file and POI index are cleared first. The new stamp
 * is stored when the server sends one; errors are ignored.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

/** download to pak0 */
class PakDownloadListener implements LoadCallback {
	private final SplashScreen owner;
	
	PakDownloadListener(SplashScreen owner) {
		this.owner = owner;
	}

	public void	onError(int code, String result) { }

	public void	onDone() { }

	public void onResponse(byte[] data, String last_modify) {
		try {
			if (SystemStore.getInstance().load("lastmodify_pak0") != null) {
				SystemStore.getInstance().save("update_pak0", "yes".getBytes("utf-8"));
				NavMapFile.getInstance().clear();
				PoiMapIndex.getInstance().clear();
			}
			if (last_modify != null) SystemStore.getInstance().save("lastmodify_pak0", last_modify.getBytes("utf-8"));
			NavMapFile.getInstance().save("pak0", data);
		} catch (UnsupportedEncodingException e) {
		}
	}
}
