/*
 * Lazily created singleton that stores the start, destination and simulation flag and forwards
 * route and view commands to the Session given to setSession. Many methods dereference that
 * session, so setSession must run first; getDistance and isTooShort need both points set.
 */
package unnamed;

/// The screens' handle on a navigation: its start and destination, whether it is a simulation, and the
/// session's waypoints, map view and guidance.
public class NavigationController {
	private Session		session		= null;

	private boolean		guiding		= false;

	private boolean		simulated	= false;

	private MapPoint	start		= null;

	private MapPoint	destination	= null;

	private static NavigationController	instance	= null;
	
	private NavigationController() {
		// private constructor
	}
	
	public synchronized static NavigationController getInstance() {
		if(instance == null) {
			instance = new NavigationController();
		}
		return instance;
	}

	public void setSession(Session s) {
		session = s;
	}

	public boolean isSimulated() {
		return simulated;
	}

	public void setStart(MapPoint start, boolean simulated) {
		this.start = null; this.start = start; this.simulated = simulated;
	}

	public void refreshDisplay() {
		session.connectionManager.setHead(start);
		session.trackingSession.getOverlay().setPassedNodes(session.connectionManager.entries);
	}

	public MapPoint getDestination() {
		return destination;
	}
	
	public void setDestination(MapPoint posn) {
		destination = null;
		destination = posn;
		
		session.connectionManager.trim();
		addWaypoint(destination);
	}

	/**
	 * Changes the existing destination object in place, so every holder of that reference sees the
	 * new values; this throws if no destination has been set.
	 */
	public void updateDestination(MapPoint posn) {
		destination.x = posn.x; destination.y = posn.y; destination.label = posn.label;
	}
	
	public void addWaypoint(MapPoint posn) {
		session.connectionManager.append(posn);
		session.trackingSession.refresh();
	}

	public void pauseNavigation() { session.guidance.pauseNavigation(); }

	public HttpRequest getRouteModel() { session.connectionManager.build(); return session.connectionManager.getResult(); }

	public void followCar() { session.trackingSession.setFollowCar(true); }

	public void startSimulation() { showGuidanceView(); session.guidance.resumeNavigation(); }

	public void stopSimulation() { showGuidanceView(); session.guidance.pauseNavigation(); }

	public void resumeGuidance() {session.guidance.resume(); showBrowsingView(); session.trackingSession.setFollowCar(guiding);}

	public void restartGuidance() {showBrowsingView();}

	public void showBrowsingView() { session.trackingSession.setFixedView(true); }

	public void showGuidanceView() {session.trackingSession.setFixedView(false); }

	/**
	 * Clears the connection manager and the simulation flag; start and destination stay set until
	 * clear is called.
	 */
	public void stopGuidance() {session.connectionManager.clear(); session.trackingSession.setFollowCar(guiding); simulated=false; }

	public void hideRoute() {session.guidance.beginNavigation();}

	public void showRoute() {session.guidance.refresh();}

	public void reroute() { session.connectionManager.clear(); showBrowsingView();}
	
	public boolean isTooShort() {
		// Example: a start at (0,0) and a destination at (6,8) give a distance of 10, which counts
		// as too short.
		if (getDistance() <= 10)
			return true;

		return false;
	}
	
	
	/**
	 * Resets only this controller's own fields; the session and its waypoints are left untouched.
	 */
	public void clear() {
		destination = null;
		start = null;
		simulated = false;
		guiding = false;
	}

	public boolean hasStart() {
		return start != null;
	}
	
	
	/// Straight distance from the start to the destination, in map units (1e-5 degree).
	public int getDistance() {
		// The squares are computed as long, so differences above about 46,000 units, whose square
		// would overflow int, still add up correctly; the root is truncated, so (3,4) gives 5.
		int dx = start.x - destination.x;
		int dy = start.y - destination.y;
		return ((int) Math.sqrt((long) dx * dx + (long) dy * dy));
	}
}
