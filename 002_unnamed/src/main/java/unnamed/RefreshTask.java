/*
 * Timer task that clears a map view's rendered flag on each run and refreshes the view's indicator
 * when both a loader and an indicator are present.
 */
package unnamed;

import java.util.TimerTask;

final class RefreshTask extends TimerTask {

	private final MapView owner;

	RefreshTask(MapView mapView) {
		owner = mapView;
	}

	public void run() {
		MapView.setRendered(owner, false);
		if (MapView.getLoader(owner) != null && MapView.getContext(owner).indicator != null) MapView.getContext(owner).indicator.refresh();
	}
}
