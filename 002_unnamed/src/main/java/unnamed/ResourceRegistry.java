/*
 * Singleton that sends each HttpRequest through the Dispatcher once per joinExtraHeaders() key;
 * repeats are skipped until unregister or clear forgets the key.
 */
package unnamed;

import java.util.Hashtable;

public final class ResourceRegistry {
	private Dispatcher store = Dispatcher.getInstance();

	private static final ResourceRegistry instance = new ResourceRegistry();

	private ResourceRegistry() {
	}

	public static synchronized ResourceRegistry getInstance() {
		return instance;
	}

	private Hashtable entries = new Hashtable();

	public void register(HttpRequest request) {
		if (this.entries.containsKey(request.joinExtraHeaders())) {
			return;
		}

		this.store.send(request, false);
		// The empty array is only a presence marker.
		this.entries.put(request.joinExtraHeaders(), new byte[0]);
	}

	public void clear() {
		this.entries.clear();
	}

	public void unregister(HttpRequest request) {
		if (this.entries.containsKey(request.joinExtraHeaders())) {
			this.entries.remove(request.joinExtraHeaders());
		}
	}
}
