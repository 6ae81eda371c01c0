package unnamed;

/// The screens' handle on a navigation: its start and destination, whether it is a simulation, and the
/// session's waypoints, map view and guidance.
public class NavigationController {
	private Session		session		= null;

	private boolean		guiding		= false;

	private boolean		deviated	= false;

	private ScreenPoint2	target		= null;

	private ScreenPoint2	position	= null;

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

	public boolean isDeviated() {
		return deviated;
	}

	public void setTarget(ScreenPoint2 target, boolean deviated) {
		this.target = null; this.target = target; this.deviated = deviated;
	}

	public void refreshDisplay() {
		session.connectionManager.setHead(target);
		session.trackingSession.getOverlay().setPassedNodes(session.connectionManager.entries);
	}

	public ScreenPoint2 getPosition() {
		return position;
	}
	
	public void updatePosition(ScreenPoint2 posn) {
		position = null;
		position = posn;
		
		session.connectionManager.trim();
		sendPosition(position);
	}

	public void copyPosition(ScreenPoint2 posn) {
		position.x = posn.x; position.y = posn.y; position.label = posn.label;
	}
	
	public void sendPosition(ScreenPoint2 posn) {
		session.connectionManager.append(posn);
		session.trackingSession.refresh();
	}

	public void pauseNavigation() { session.guidance.pauseNavigation(); }

	public HttpRequest getRouteModel() { session.connectionManager.build(); return session.connectionManager.getResult(); }

	public void enableVoice() { session.trackingSession.setFollowCar(true); }

	public void startGuidance() { disableAlerts(); session.guidance.resumeNavigation(); }

	public void stopVoice() { disableAlerts(); session.guidance.pauseNavigation(); }

	public void resumeGuidance() {session.guidance.resume(); enableAlerts(); session.trackingSession.setFollowCar(guiding);}

	public void restartGuidance() {enableAlerts();}

	public void enableAlerts() { session.trackingSession.setFixedView(true); }

	public void disableAlerts() {session.trackingSession.setFixedView(false); }

	public void stopGuidance() {session.connectionManager.clear(); session.trackingSession.setFollowCar(guiding); deviated=false; }

	public void hideRoute() {session.guidance.beginNavigation();}

	public void showRoute() {session.guidance.refresh();}

	public void reroute() { session.connectionManager.clear(); enableAlerts();}
	
	public boolean isNearTarget() {
		if (distanceToTarget() <= 10)
			return true;

		return false;
	}
	
	
	public void clear() {
		position = null;
		target = null;
		deviated = false;
		guiding = false;
	}

	public boolean hasTarget() {
		return target != null;
	}
	
	
	public int distanceToTarget() {
		int dx = target.x - position.x;
		int dy = target.y - position.y;
		return ((int) Math.sqrt((long) dx * dx + (long) dy * dy));
	}
}
