/*
 * Keeps a last-use time and a minimum interval for each key, and answers whether that key may be
 * used at a given time. Only setMinInterval fills the two tables, and it fills both together,
 * stamping the time in whole seconds. tryAcquire reads the tables but never updates them.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Tracks last-use times for keyed resources and enforces minimum intervals between uses.
 * Singleton.
 */
public class RequestTimer {
    private static RequestTimer instance = new RequestTimer();
    private Hashtable lastTimes;
    private Hashtable minIntervals;

    private RequestTimer() {
        this.lastTimes = new Hashtable(2);
        this.minIntervals = new Hashtable(2);
    }

    public static RequestTimer getInstance() {
        return instance;
    }

    /**
     * A key that was never set is always allowed. Otherwise the use is allowed only when
     * currentTime minus the stamp exceeds the interval; for example, an interval of 30 set at 1000
     * allows 1031 but not 1030.
     */
    public boolean tryAcquire(String key, long currentTime) {
        Object lastTime = this.lastTimes.get(key);
        if (lastTime == null) {
            return true;
        } else {
            Object intervalObj = this.minIntervals.get(key);
            if (intervalObj == null) {
                return false;
            } else {
                long minInterval = ((Long) intervalObj).longValue();
                if (currentTime - ((Long) lastTime).longValue() <= minInterval) {
                    return false;
                } else {
                    return true;
                }
            }
        }
    }

    public void setMinInterval(String key, long ms) {
        this.minIntervals.put(key, new Long(ms));
        // The stamp is whole seconds since the epoch, so currentTime passed to tryAcquire is
        // compared in seconds.
        this.lastTimes.put(key, new Long(System.currentTimeMillis() / 1000));
    }
}
