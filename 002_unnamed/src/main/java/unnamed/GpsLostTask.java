/*
 * Periodic timer task that counts down a GpsTracker's stale counter while a fix point exists. When
 * the counter reaches zero, it reports signal loss once: it sets the counter to -1, calls the
 * callback with progress 2, may post a voice prompt, and records state 4.
 */
package unnamed;

import java.util.TimerTask;

class GpsLostTask extends TimerTask {
	private final GpsTracker tracker;

	/**
	 * 构造函数.
	 * 
	 * @param gpsTracker
	 *            GPS定位器.
	 */
	GpsLostTask(final GpsTracker gpsTracker) {
		this.tracker = gpsTracker;
	}

	public final void run() {
		if (this.tracker.getState() != -1 && null != GpsTracker.getGpsData(this.tracker).point) {
			if (GpsTracker.getStaleCount(this.tracker) > 0) {
				GpsTracker.decrementStaleCount(this.tracker);
			} else if (0 == GpsTracker.getStaleCount(this.tracker)) {
				// 计数归零: 报告GPS信号丢失
				GpsTracker.setStaleCount(this.tracker, -1);

				if (null != GpsTracker.getCallbackOf(this.tracker)) {
					try {
						GpsTracker.getCallbackOf(this.tracker).onProgress(2);
					} catch (Exception e) {
					}
				}

				// The voice prompt is posted only when the previous state was -1 or 1.
				if (-1 == GpsTracker.getLastState(this.tracker) || 1 == GpsTracker.getLastState(this.tracker)) {
					AppState.session.voicePrompts
							.post("w:gpslost");
				}

				GpsTracker.setLastState(this.tracker, 4);
			}
		}
	}
}
