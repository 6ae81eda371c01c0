/*
 * Keeps a vector of PositionHolder waypoints whose element 0 is the start, and runs a RouteRequest
 * over an array copy of them. start must run first, because it starts the RouteCallback and adds
 * the empty head that setHead reads.
 */
package unnamed;

import java.util.Vector;

/// The waypoints of the route to plan (the start first), the request that plans it, and the route it gave.
public class RoutePlanner {
	Session host;

	public Vector entries = new Vector();

	RouteCallback controller;

	MapData content;

	boolean reuseFirst;

	LruCache cache = new LruCache(10);

	EventWrapper lastFix;

	/// A GPS fix: the last one (the start of a reroute) and one of the recent ones a reroute sends.
	public void addFix(EventWrapper value) {
		this.cache.add(value);
		this.lastFix = value;
	}

	public void setReuseFirst(boolean value) {
		this.reuseFirst = value;
	}

	public RoutePlanner(Session host) {
		this.host = host;
		this.controller = new RouteCallback(host);
	}

	public void start() {
		this.controller.start();
		this.entries.addElement(new PositionHolder());
	}

	public void setHead(MapPoint value) {
		PositionHolder head = (PositionHolder) this.entries.elementAt(0);
		head.location.copyFrom(value);
	}

	public void append(MapPoint value) {
		// With reuseFirst set, adding the first destination points the head at the last fix's own
		// object rather than copying it as setHead does; addFix must have run before this.
		if (this.entries.size() == 1 && this.reuseFirst) {
			PositionHolder head = (PositionHolder) this.entries.elementAt(0);
			head.location = this.lastFix.data;
		}
		this.entries.addElement(new PositionHolder(value));
	}

	public MapPoint getLast() {
		if (this.entries == null || this.entries.size() <= 1)
			return null;
		PositionHolder value = (PositionHolder) this.entries.lastElement();
		return value.location;
	}

	public RecordHeader[] getHeaders() {
		return this.content != null ? this.content.segments : null;
	}

	public ReadResult[] getRows() {
		return this.content != null ? this.content.nodes : null;
	}

	private RouteRequest builder = null;

	public boolean build() {
		if (this.builder == null) {
			this.builder = new RouteRequest(this);
		}
		// Fewer than two waypoints means there is no destination, so the callback gets a null
		// result with code 1 and nothing is sent.
		if (this.entries.size() < 2) {
			if (this.controller != null) {
				this.controller.onResult(null, 1);
			}
			return false;
		}
		// Each build hands the request a fresh array of the waypoints, while the request object is
		// created once and reused.
		this.builder.routes = new PositionHolder[this.entries.size()];
		this.entries.copyInto(this.builder.routes);
		this.builder.run();
		return true;
	}

	public void clear() {
		trim();
		this.content = null;
		this.controller.reset();
	}

	/**
	 * This works only after build has run once, since the request is created there.
	 */
	public HttpRequest getResult() {
		return builder.getConnection();
	}

	/**
	 * setSize(1) keeps only the head; on an empty vector it adds a null slot, which is then
	 * replaced with a new holder.
	 */
	public void trim() {
		this.entries.setSize(1);
		if (this.entries.elementAt(0) == null)
			this.entries.setElementAt(new PositionHolder(), 0);
	}

	private byte[] buffer = new byte[0];

	public void dispose() {
	}
}
