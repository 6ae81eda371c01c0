/*
 * Relays guidance and tracking calls to parts of a shared session: the tracking session, handler,
 * connection manager, poll timer, voice prompts and view. Most methods forward a single call.
 * setRemainingShape rebuilds the connection manager's path, and startTracking resumes polling
 * before it updates the overlay and clears the pending task.
 */
package unnamed;

class VoiceOutput {
	Session host;

	public VoiceOutput(Session session) {
		this.host = session;
	}

	public void setArea(BoundingBox item) {
		host.trackingSession.setPendingTask(item);
	}

	public void startGuidance() {
		host.handler.onPause();
	}

	public void setHighSpeed(boolean visible) {
		host.connectionManager.setReuseFirst(visible);
	}

	public void setPlace(PlaceInfo info) {
		// A copy of info goes to both the overlay and the view. A null info clears the hint and
		// never touches the view.
		if(info != null) {
			PlaceInfo tmppoi = new PlaceInfo(info);
			host.trackingSession.getOverlay().setTrafficHint(tmppoi);
			if (host.view != null) {
				host.view.onStatus(tmppoi.count, tmppoi.title, tmppoi.flags, tmppoi.w, tmppoi.colorIndex, tmppoi.x);
			}
		}else host.trackingSession.getOverlay().setTrafficHint((PlaceInfo)null);
		
	}

	public void setShape(MapPoint[] tiles) {
	}

	public void setInterval(int level) {
		host.pollTimer.setInterval(level);
	}

	public void stopGuidance() {
		host.handler.onFinish();
	}

	public void warn(int action) {
		// Action 2 calls onClose only when the connection manager has a last entry; any other
		// action calls onStart.
		if (action == 2) {
			if(host.connectionManager.getLast() != null) {
				host.handler.onClose();
			}
		} else {
			host.handler.onStart();
		}
	}

	public void setRemainingShape(MapPoint current, MapPoint[] items) {
		// The order is trim, then set the head, then append items in array order, then build. An
		// empty array appends nothing before build.
		host.connectionManager.trim();
		host.connectionManager.setHead(current);
		
		for (int i = 0; i < items.length; ++i) {
			host.connectionManager.append(items[i]);
		}
		
		host.connectionManager.build();
	}

	public void speak(String title) {
		host.voicePrompts.post(title);
	}

	public void clearWarning() {
		host.handler.onRetry();
		// Also clears any pending task set through setArea.
		host.trackingSession.setPendingTask(null);
	}

	public void stopTracking() {
		host.pollTimer.pause();
	}

	public void startTracking() {
		host.pollTimer.resume();
		host.handler.onResume();
		host.trackingSession.getOverlay().setPassedNodes(host.connectionManager.entries);
		host.trackingSession.setPendingTask(null);
	}
}
