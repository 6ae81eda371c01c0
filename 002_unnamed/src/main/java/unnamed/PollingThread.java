/*
 * Background loop that fetches traffic data for a TileIndex every AppState.refreshInterval seconds
 * while TrafficLayer is visible. wake cuts short the interval or visibility wait. finish must be
 * called once a reply is handled, or the loop stays blocked on lockA.
 */
package unnamed;

class PollingThread extends Thread {

	private int[] lockA;
	private int[] lockB;
	private final TileIndex owner;
	
	PollingThread(TileIndex owner) {
		this.owner = owner;
		// Empty arrays serve only as monitors: lockA for the reply wait, lockB for the interval
		// and visibility waits.
		lockA = new int[0];
		lockB = new int[0];
	}
	
	public void finish() {
		synchronized(lockA) {
			lockA.notifyAll();
		}
	}
	
	public void wake() {
		synchronized(lockB) {
			lockB.notifyAll();
		}
	}
	
	public void run() {
		while(true) {
			try {
				// Example: with an interval of 30 s and a last update 10 s ago, currTime is 10,000
				// ms and the loop waits a further 20,000 ms.
				long currTime = System.currentTimeMillis() - TileIndex.getLastUpdate(owner);
				try {
					if (currTime < AppState.refreshInterval *
							1000) {
						// wait out the rest of the poll interval
						synchronized(lockB) {
							lockB.wait(AppState.refreshInterval *
									1000 - currTime);
						}
					}
					// wait until notified when not in a state to poll
					if (!TrafficLayer.isVisible()) synchronized(lockB) { lockB.wait(); }
				} catch (InterruptedException ie) {}
				
				if (TrafficLayer.isVisible()) {
					HttpRequest s1 = new HttpRequest("/mobile_tpeg/data/bjmits", AppState.host,	AppState.port, "GET");
					s1.setListener(new MapDownloadCallback(owner));
				
					// wait for the reply
					synchronized(lockA) {
						// send runs while lockA is held, so a finish from another thread cannot
						// slip in between send and wait, because it needs lockA.
						Dispatcher.getInstance().send(s1, false);
						lockA.wait();
					}
				}
			} catch (Exception e) { }
		}
	}
	
}
