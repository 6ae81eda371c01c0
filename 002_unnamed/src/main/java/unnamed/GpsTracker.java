/*
 * Turns JSR-179 location updates into scaled integer map coordinates and a GpsData record, then
 * wakes whatever waits on the tracker's private lock. Construction starts a one-second Timer task
 * and a WorkerThread, each handed the tracker, so both run as soon as the object exists. The
 * package-level static accessors let such helpers read and write the stale countdown, last state,
 * lock, position and GpsData.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.location.Location;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.QualifiedCoordinates;

/// GPS location listener that records position, course, accuracy and speed of each valid fix
/// and notifies threads waiting on the lock.
public class GpsTracker implements LocationListener {
    /// Current tracked map position.
    private MapPoint position;
    /// Countdown reset to 5 on each valid fix.
    private int staleCount;
    private GpsData gpsData;
    private StatusListener callback;
    /// Last known state.
    private int lastState;
    /**
     * Zero-length array used only as a monitor; locationUpdated calls notify on it after each
     * accepted fix.
     */
    private byte[] lock;
    /// The GPS state the screens show: -1 off, 4 searching, 1 fix, 2 lost.
    private byte state = -1;

    public GpsTracker() {
        this.position = new MapPoint();
        this.staleCount = 5;
        this.gpsData = new GpsData();
        this.callback = null;
        this.lastState = -1;
        this.lock = new byte[0];
        final Timer gpsLostTimer = new Timer();
        gpsLostTimer.schedule(new GpsLostTask(this), 0L, 1000L);
        final WorkerThread listener = new WorkerThread(this);
        listener.start();
    }

    public void setCallback(final StatusListener listener) {
        this.callback = listener;
    }

    public StatusListener getCallback() {
        return this.callback;
    }

    public byte getState() {
        return this.state;
    }

    public void setState(final byte state) {
        this.state = state;
    }

    public void locationUpdated(final LocationProvider provider, final Location location) {
        final QualifiedCoordinates coords = location.getQualifiedCoordinates();
        // Degrees are scaled by 100000 and truncated, so a latitude of 30.5 becomes y = 3050000.
        this.position.y = (int) (coords.getLatitude() * 100000.0);
        this.position.x = (int) (coords.getLongitude() * 100000.0);
        // Fixes outside the open ranges 6763888 < x < 14145858 and 0 < y < 6395361 are dropped
        // before the countdown, any GpsData field or the state changes.
        if (this.position.x >= 14145858 || this.position.x <= 6763888 || this.position.y >= 6395361
                || this.position.y <= 0) {
            return;
        }
        this.staleCount = 5;
        if (!Float.isNaN(location.getCourse())) {
            // Course is kept in thousandths of a degree; Integer.MAX_VALUE marks an unknown value,
            // as it does for speed below.
            this.gpsData.course = (int) (location.getCourse() * 1000.0f);
        } else {
            this.gpsData.course = Integer.MAX_VALUE;
        }
        if (!Float.isNaN(coords.getHorizontalAccuracy())) {
            this.gpsData.accuracy = (int) coords.getHorizontalAccuracy();
        } else {
            this.gpsData.accuracy = 45;
        }
        if (!Float.isNaN(location.getSpeed())) {
            this.gpsData.speed = (int) (location.getSpeed() * 100.0f);
        } else {
            this.gpsData.speed = Integer.MAX_VALUE;
        }
        // Speed is in hundredths of a metre per second; any reading above 6000 is replaced by
        // 3000, so 70.5 m/s, or 7050, is stored as 3000.
        if (this.gpsData.speed != Integer.MAX_VALUE && this.gpsData.speed > 6000) {
            this.gpsData.speed = 3000;
        }
        // Location timestamps are milliseconds, so dividing by 100 stores tenths of a second.
        this.gpsData.timestamp = location.getTimestamp() / 100L;
        // The voice prompt is posted only on the first fix after state -1 or 4, not on every
        // update.
        if (this.lastState == -1 || this.lastState == 4) {
            AppState.session.voicePrompts.post("w:gpsok");
        }
        this.lastState = 1;
        synchronized (this.lock) {
            this.lock.notify();
        }
    }

    public void providerStateChanged(final LocationProvider provider, final int newState) {
    }

    static GpsData getGpsData(final GpsTracker tracker) {
        return tracker.gpsData;
    }

    static int getStaleCount(final GpsTracker tracker) {
        return tracker.staleCount;
    }

    /**
     * Returns the count before it is decremented.
     */
    static int decrementStaleCount(final GpsTracker tracker) {
        return tracker.staleCount--;
    }

    static int setStaleCount(final GpsTracker tracker, final int count) {
        return tracker.staleCount = count;
    }

    static StatusListener getCallbackOf(final GpsTracker tracker) {
        return tracker.callback;
    }

    static int getLastState(final GpsTracker tracker) {
        return tracker.lastState;
    }

    static int setLastState(final GpsTracker tracker, final int state) {
        return tracker.lastState = state;
    }

    static byte[] getLock(final GpsTracker tracker) {
        return tracker.lock;
    }

    static MapPoint getPosition(final GpsTracker tracker) {
        return tracker.position;
    }
}
