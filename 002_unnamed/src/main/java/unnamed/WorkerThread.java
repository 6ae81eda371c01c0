/*
 * Background loop that runs each time the tracker's lock is notified. It transforms the tracker's
 * position through the coordinate encryptor and stores it in the tracker's GPS data. It then
 * publishes that data to shared app state and reports it to any registered callback.
 */
package unnamed;

class WorkerThread extends Thread {

	private final GpsTracker owner;

	WorkerThread(GpsTracker gpsDl) {
		owner = gpsDl;
	}

	public void run() {

		for (;;) {
			// wait for the next position update
			synchronized (GpsTracker.getLock(owner)) {
				try {
					// An exception from wait is logged, and that pass then processes the position
					// anyway.
					GpsTracker.getLock(owner).wait();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			int[] enPos = CoordinateEncryptor.getInstance().encrypt(new int[] {
					GpsTracker.getPosition(owner).x,
					GpsTracker.getPosition(owner).y });
			// A null result leaves the position as it was; otherwise x and y are overwritten in
			// place.
			if (enPos != null) {

				GpsTracker.getPosition(owner).x = enPos[0];

				GpsTracker.getPosition(owner).y = enPos[1];

			}
			GpsTracker.getGpsData(owner).point = GpsTracker
					.getPosition(owner);
			// Publishing and callback delivery happen under AppState.stateLock. Callback
			// exceptions are swallowed, so the loop keeps running.
			synchronized (AppState.stateLock) {
				AppState.gpsData = GpsTracker.getGpsData(owner);
				if (GpsTracker.getCallbackOf(owner) != null) {
					try {
						GpsTracker.getCallbackOf(owner).onResult(
								GpsTracker.getGpsData(owner));
						GpsTracker.getCallbackOf(owner).onProgress(1);
					} catch (Exception e) {
					}
				}
			}
		}
	}
}
