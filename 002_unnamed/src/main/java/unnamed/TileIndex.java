/*
 * Loads compressed .db resources into a table keyed by resource name during construction.
 * ensureLoaded starts or wakes a PollingThread. Package-private static accessors let other classes
 * read the updater and callback and read or set the data and last update time.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * 从资源加载的.db数据索引.
 */
public class TileIndex {

	private Hashtable tiles = null;

	private byte[] data = null;

	private boolean loaded = false;

	private Session callback;

	private int[] lock = new int[0];

	private long lastUpdate = 0L;

	private PollingThread updater = null;

	public TileIndex(final Session callback) {
		this.callback = callback;
		this.tiles = new Hashtable(35);
		this.loadAll();
	}

	private void loadAll() {
		if (!this.loaded) {
			String name = null;
			// Names are the prefix i (9 down to 5), then 0 or 1, then j: i=9 tries 900, 910, 901,
			// 911 and so on. Each prefix stops at the first missing file, even when only the
			// 1-variant is missing.
			for (int i = 9; i >= 5; i--) {
				int j = 0;
				while (true) {
					name = new StringBuffer().append(String.valueOf(i))
							.append("0").append(String.valueOf(j)).toString();
					if (!this.loadTile(name)) {
						break;
					}

					name = new StringBuffer().append(String.valueOf(i))
							.append("1").append(String.valueOf(j)).toString();
					if (!this.loadTile(name)) {
						break;
					}

					j++;
				}
			}

			this.loaded = true;
			synchronized (this.lock) {
				// Wakes a thread blocked in ensureLoaded.
				this.lock.notify();
			}
		}
	}

	private boolean loadTile(final String id) {
		InputStream in = this.getClass().getResourceAsStream(
				new StringBuffer().append("/").append(id).append(".db")
						.toString());
		if (null == in) {
			return false;
		}
		byte[] building = StreamUtil.readAll(in);
		try {
			// If decompression fails, the raw bytes are stored instead.
			building = Decompressor.decompress(building);
		} catch (IOException ex) {
		}
		this.tiles.put(id, building);
		return true;
	}

	public void ensureLoaded() {
		if (!this.loaded) {
			synchronized (this.lock) {
				try {
					// An interruption ends the wait early and is otherwise ignored.
					this.lock.wait();
				} catch (InterruptedException ex) {
				}
			}
		}

		// The first call starts the updater; later calls wake it only once refreshInterval seconds
		// have passed since lastUpdate.
		if (null == this.updater) {
			this.updater = new PollingThread(this);
			this.updater.start();
		} else if (System.currentTimeMillis() - this.lastUpdate >= AppState.refreshInterval * 1000) {
			this.updater.wake();
		}
	}

	public Hashtable getTiles() {
		return this.tiles;
	}

	public byte[] getData() {
		return this.data;
	}

	static PollingThread getUpdater(final TileIndex obj) {
		return obj.updater;
	}

	static byte[] setData(final TileIndex obj, final byte[] data) {
		obj.data = data;
		return data;
	}

	static Session getCallback(final TileIndex obj) {
		return obj.callback;
	}

	static long setLastUpdate(final TileIndex obj, final long paramObj) {
		obj.lastUpdate = paramObj;
		return paramObj;
	}

	static long getLastUpdate(final TileIndex obj) {
		return obj.lastUpdate;
	}
}
