/*
 * Stand-in for JSR-179's javax.microedition.location.LocationListener (the Location API, which no registry
 * serves): receives the positions of the LocationProvider stand-in.
 */
package javax.microedition.location;

public interface LocationListener {

    void locationUpdated(LocationProvider provider, Location location);

    void providerStateChanged(LocationProvider provider, int newState);
}
