/*
 * Carries one position event: a route step with its timestamp, weight, status and type.
 */
package unnamed;

public class LocationUpdate {
	public RouteStep location;
	public long timestamp;
	public float weight;
	public int status;
	public int type;
	public LocationUpdate() {
		location = new RouteStep();
	}
}
