/*
 * Holds one lazily created instance that owns the location provider and drives the backlight. A
 * GpsTracker must be set before startGps is called, because startGps does nothing without one and
 * registers it as the listener for location updates. isGpsStarted reports whether a provider was
 * obtained. A failed start leaves the provider null, so a later call may retry.
 */
package unnamed;

import javax.microedition.location.LocationProvider;

import com.nokia.mid.ui.DeviceControl;

/// The phone's devices: the GPS receiver (JSR-179), which reports to the GpsTracker, and the backlight.
public class Platform {

    private static Platform instance = null;

    private GpsTracker gpsTracker = null;

    private LocationProvider provider = null;

    private Platform() {
    }

    public static synchronized Platform getInstance() {
        if (instance == null) {
            instance = new Platform();
        }
        return instance;
    }

    public void setGpsTracker(GpsTracker tracker) {
        this.gpsTracker = tracker;
    }

    public GpsTracker getGpsTracker() {
        return this.gpsTracker;
    }

    /// Starts the receiver: a fix every second goes to the GpsTracker.
    public synchronized void startGps() {
        if (this.provider != null || this.gpsTracker == null) {
            return;
        }
        try {
            // Null criteria ask for any available provider.
            this.provider = LocationProvider.getInstance(null);
            if (this.provider != null) {
                // Sets an interval of 1 second; -1 for the timeout and for the maximum age selects
                // the provider's defaults.
                this.provider.setLocationListener(this.gpsTracker, 1, -1, -1);
            }
        } catch (Exception e) {
            this.provider = null;
        }
    }

    public boolean isGpsStarted() {
        return this.provider != null;
    }

    public void enableLight() {
        // Light 0 is the display backlight; level 100 is full brightness and level 0 turns it off.
        DeviceControl.setLights(0, 100);
    }

    public void disableLight() {
        DeviceControl.setLights(0, 0);
    }
}
