package unnamed;

class VoiceOutput {
	Session host;

	public VoiceOutput(Session session) {
		this.host = session;
	}

	public void setItem(BoundingBox item) {
		host.trackingSession.setItem(item);
	}

	public void update() {
		host.handler.update();
	}

	public void setVisible(boolean visible) {
		host.connectionManager.setVisible(visible);
	}

	public void addEntry(PlaceInfo info) {
		if(info != null) {
			PlaceInfo tmppoi = new PlaceInfo(info);
			host.trackingSession.getEntries().addEntry(tmppoi);
			if (host.view != null) {
				host.view.showPlace(tmppoi.count, tmppoi.title, tmppoi.flags, tmppoi.w, tmppoi.colorIndex, tmppoi.x);
			}
		}else host.trackingSession.getEntries().addEntry((PlaceInfo)null);
		
	}

	public void handleTiles(ScreenPoint2[] tiles) {
	}

	public void setLevel(int level) {
		host.pollTimer.setLevel(level);
	}

	public void halt() {
		host.handler.halt();
	}

	public void handleAction(int action) {
		if (action == 2) {
			if(host.connectionManager.getCurrent().getIndex() != -1) {
				host.handler.start();
			}
		} else {
			host.handler.pause();
		}
	}

	public void setItems(ScreenPoint2 current, ScreenPoint2[] items) {
		host.connectionManager.clear();
		host.connectionManager.addPoint(current);
		
		for (int i = 0; i < items.length; ++i) {
			host.connectionManager.appendPoint(items[i]);
		}
		
		host.connectionManager.commit();
	}

	public void setTitle(String title) {
		host.logger.setTitle(title);
	}

	public void clear() {
		host.handler.reset();
		host.trackingSession.setItem(null);
	}

	public void finish() {
		host.pollTimer.finish();
	}

	public void restart() {
		host.pollTimer.clear();
		host.handler.resume();
		host.trackingSession.setStartIndex(host.connectionManager.getSegments()[0].index);
		host.trackingSession.setItem(null);
	}
}
