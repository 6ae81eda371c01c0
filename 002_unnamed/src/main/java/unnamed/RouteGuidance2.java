package unnamed;

public class RouteGuidance2 {
	private Session		session		= null;

	private boolean		guiding		= false;

	private boolean		deviated	= false;

	private MapPoint	target		= null;

	private MapPoint	position	= null;

	private static RouteGuidance2	instance	= null;
	
	private RouteGuidance2() {
		// private constructor
	}
	
	public synchronized static RouteGuidance2 getInstance() {
		if(instance == null) {
			instance = new RouteGuidance2();
		}
		return instance;
	}

	public void setSession(Session s) {
		session = s;
	}

	public boolean isDeviated() {
		return deviated;
	}

	public void setTarget(MapPoint target, boolean deviated) {
		this.target = null; this.target = target; this.deviated = deviated;
	}

	public void refreshDisplay() {
		session.connectionManager.setHead(target);
		session.trackingSession.getOverlay().setPassedNodes(session.connectionManager.entries);
	}

	public MapPoint getPosition() {
		return position;
	}
	
	public void updatePosition(MapPoint posn) {
		position = null;
		position = posn;
		
		session.connectionManager.trim();
		sendPosition(position);
	}

	public void copyPosition(MapPoint posn) {
		position.x = posn.x; position.y = posn.y; position.label = posn.label;
	}
	
	public void sendPosition(MapPoint posn) {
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
