package unnamed;

public class RouteGuidance2 {
	private Session		session		= null;

	private boolean		guiding		= false;

	private boolean		deviated	= false;

	private ScreenPoint2	target		= null;

	private ScreenPoint2	position	= null;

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

	public void setTarget(ScreenPoint2 target, boolean deviated) {
		this.target = null; this.target = target; this.deviated = deviated;
	}

	public void refreshDisplay() {
		session.connectionManager.showTarget(target);
		session.trackingSession.updateTarget(target);
	}

	public ScreenPoint2 getPosition() {
		return position;
	}
	
	public void updatePosition(ScreenPoint2 posn) {
		position = null;
		position = posn;
		
		session.connectionManager.refresh();
		sendPosition(position);
	}

	public void copyPosition(ScreenPoint2 posn) {
		position.x = posn.x; position.y = posn.y; position.label = posn.label;
	}
	
	public void sendPosition(ScreenPoint2 posn) {
		session.connectionManager.send(posn);
		session.trackingSession.reset();
	}

	public void pauseNavigation() { session.connectionManager.pause(); }

	public HttpRequest getRouteModel() { return session.connectionManager.getRouteModel(); }

	public void enableVoice() { session.trackingSession.setGuiding(true); }

	public void startGuidance() { disableAlerts(); session.serviceA.start(); }

	public void stopVoice() { disableAlerts(); session.serviceA.stop(); }

	public void resumeGuidance() {session.serviceA.resume(); enableAlerts(); session.trackingSession.setGuiding(guiding);}

	public void restartGuidance() {enableAlerts();}

	public void enableAlerts() { session.trackingSession.setAlerts(true); }

	public void disableAlerts() {session.trackingSession.setAlerts(false); }

	public void stopGuidance() {session.connectionManager.stop(); session.trackingSession.setGuiding(guiding); deviated=false; }

	public void hideRoute() {session.serviceA.hide();}

	public void showRoute() {session.serviceA.show();}

	public void reroute() { session.connectionManager.stop(); enableAlerts();}
	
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
