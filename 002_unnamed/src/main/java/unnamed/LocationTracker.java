/*
 * Turns positions into LocationUpdate events and sends them through an EventDispatcher, in two
 * ways. processUpdate map-matches each real GPS sample against the current route and dispatches a
 * type 2 update, whose status can be forced by the distance travelled. The run loop instead walks
 * along the pathPoints polyline by a fixed step, dispatching type 1 updates, and stops itself once
 * the walk passes the end. setPath must be called before resume lets the worker run, because the
 * loop reads pathPoints. startThread, pause, resume and stopThread drive the worker through the
 * running and stopped flags.
 */
package unnamed;

public class LocationTracker implements Runnable {

	private Session host;

	private EventDispatcher locationSender;

	private RouteStep lastMatch;

	private RouteGeometry matcher = new RouteGeometry();

	private MapPoint[] pathPoints;

	/**
	 * Straight-line distance summed over level 0 matches since the last non-zero status; above 150
	 * the next update is reported with status 2.
	 */
	private int distanceAccum = 0;

	private MapPoint lastPoint = new MapPoint();

	/**
	 * Cleared by pause; run checks it before each step, and its outer loop waits on this object's
	 * monitor while it is false.
	 */
	volatile boolean running;

	private int intervalMs = 1000;

	private byte[] buffer = new byte[0];

	Thread worker;

	/**
	 * Monitor for the timed wait between simulated steps; wakeWaiters notifies it to cut a wait
	 * short.
	 */
	byte[] lock = new byte[0];

	volatile boolean stopped = false;

	public LocationTracker(Session host) {
		this.host = host;
		locationSender = new EventDispatcher(this.host);
	}

	public void startThread() {
		worker = new Thread(this);
		worker.start();
	}

	public void stopThread() {
		stopped = true;
		// The worker waits on this object's monitor, so the notify must hold that same monitor to
		// wake it.
		synchronized (this) {
			notifyAll();
		}
	}

	public void setPath(MapPoint[] path) {
		matcher = new RouteGeometry();
		matcher.setRoute(path);
		pathPoints = path;
	}

	public void processUpdate(GpsData sample) {
		if (sample == null)
			return;
		new MapPoint(0, 0);
		int requestId = sample.course;
		MapPoint gpsHolder = sample.point;
		int gpsType = sample.speed;
		long timestamp = sample.timestamp;
		int sortIndex = 0;
		int id = 0;
		float speed = 0;
		int hasSpeed = 0;
		// The sample's course and speed fields are passed as the request id and type; a negative
		// result from either matcher call drops the sample without dispatching anything.
		if (RouteGeometry.isNonNegative(matcher.updateLocation(
				gpsHolder.x, gpsHolder.y,
				requestId, gpsType, sortIndex,
				timestamp, speed))) {
			lastMatch = new RouteStep();
			if (RouteGeometry.isNonNegative(matcher.queryStatus(id,
					lastMatch))) {
				LocationUpdate info = new LocationUpdate();
				info.weight = 1.0f;
				info.timestamp = timestamp;
				info.location = lastMatch;
				info.type = 2;
				info.status = lastMatch.mode;
				// too much distance travelled since the last status change
				if (distanceAccum > 150) {
					info.status = 2;
				}
				// Captured after the distance override but before the mode 3 override, so both
				// forced cases end up as status 2 here too.
				int status = info.status;
				if (lastMatch.mode == 3) {
					info.status = 2;
					status = 2;
				}
				locationSender.dispatch(info);
				// Any non-zero status, including one forced by the 150 threshold, starts the
				// distance count again.
				if (status != 0) {
					distanceAccum = 0;
				}
				if (info.location.level == 0) {
					// A zero coordinate in the previous point is treated as having no previous
					// point, so no jump is added.
					if (lastPoint.x == 0 || lastPoint.y == 0) {
						distanceAccum = 0;
					} else {
						int dx = lastMatch.end.x
								- lastPoint.x;
						int dy = lastMatch.end.y
								- lastPoint.y;
						// Rounded length of the move, e.g. previous (100,100) and end (103,104)
						// give sqrt(25.5) cast to 5.
						int distance = (int) Math.sqrt(dx
								* dx + dy * dy + 0.5);
						distanceAccum += distance;
					}
				} else {
					distanceAccum = 0;
				}
				lastPoint.copyFrom(lastMatch.end);
			}
		}
	}

	public void setInterval(int interval) {
		intervalMs = interval;
	}

	public void pause() {
		running = false;
	}

	public void resume() {
		running = true;
		synchronized (this) {
			notifyAll();
		}
	}

	public void wakeWaiters() {
		try {
			synchronized (lock) {
				lock.notifyAll();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void run() {
		while (!stopped) {
			int timeBase = 0;
			int timeCursor = 0;
			synchronized (this) {
				try {
					while (!running && !stopped)
						wait();
				} catch (InterruptedException iex) {
					iex.printStackTrace();
				}
			}
			if (stopped)
				break;
			// The walk starts one segment in: at this distance findPosition passes the first
			// segment and returns fraction 0 on the second, which is pathPoints[1].
			int distance = (int) RouteGeometry
					.distanceBetween(pathPoints[0], pathPoints[1]);
			while (running) {
				synchronized (AppState.stateLock) {
					try {
						// Step counter times 50000, shifted right by 12, e.g. step 1 gives 50000
						// >> 12 = 12.
						int t = (int) ((timeCursor++ * 1000 * 50) >> 12);
						LocationUpdate location = new LocationUpdate();
						int rc = findPosition(pathPoints,
								distance, location.location);
						if (RouteGeometry.isNonNegative(rc)) {
							location.weight = 1.0f;
							location.timestamp = t;
							location.location.startTime = intervalMs;
							// Integer division comes first: an interval of 1000 gives 10, and one
							// under 100 gives 0.
							location.location.distance = (intervalMs / 100 * 1000)
									/ 1000;
							location.type = 1;
							location.status = 0;
							locationSender
									.dispatch(location);
						} else {
							// A negative code means the distance is past the end of the path, so
							// the walk stops and the sender is cancelled.
							running = false;
							locationSender.cancel();
						}
						distance = distance + (intervalMs / 100 * 1000)
								/ 1000;
					} catch (Exception ex) {
						locationSender.cancel();
						running = false;
					}
					AppContext.getInstance().refresh();
				}
				try {
					synchronized (lock) {
						// A fixed pause of up to one second, whatever intervalMs is.
						lock.wait(1000);
					}
				} catch (Exception exAA) {
					exAA.printStackTrace();
				}
			}
		}
	}

	/**
	 * Writes into place the point that lies distance units along the polyline. Returns 0 on
	 * success, and -3 for a null array or a distance at or beyond the total length; zero-length
	 * segments are skipped. Example: segments of 10 and 20 with distance 15 stop at j = 1 with
	 * fraction (15 - 30 + 20) / 20 = 0.25.
	 */
	static int findPosition(MapPoint[] points, int distance, RouteStep place) {
		int remaining = 0;
		if (points != null) {
			for (int j = 0; j < points.length - 1; ++j) {
				MapPoint s0 =  points[j];
				MapPoint s1 =  points[j+1];
				int segLength = (int) RouteGeometry.distanceBetween(s0, s1);
				if (segLength != 0) {
					remaining += segLength;
					if (remaining > distance) {
						place.flags = j;
						place.speed = (float) (distance - remaining + segLength)
								/ segLength;
						place.end.x = (int) (s0.x * (1.0f - place.speed) + s1.x
								* place.speed);
						place.end.y = (int) (s0.y * (1.0f - place.speed) + s1.y
								* place.speed);
						Direction dir = RouteGeometry.directionVector(s0, s1);
						place.endIndex = RouteGeometry.bearingFromDirection(
								place.end, dir);
						place.startTime = 1000;
						place.type = 1;
						place.level = 1;
						// start refers to the same MapPoint object as end, not a copy.
						place.start = place.end;
						place.startIndex = place.endIndex;
						return 0;
					}
				}
			}
		}
		return -3;
	}

	public void shutdown() {
		pause();
		stopThread();
	}
}
