/*
 * Mutable tracking snapshot: a snapped point plus index, bearing, speed, scale, confidence and a
 * route flag.
 */
package unnamed;

class TrackState {

	public MapPoint snapPoint = new MapPoint();

	public int index;

	public int bearing;

	public int speed;

	public float scale;

	public byte confidence;

	public byte onRoute;

	/**
	 * Copies in place, including the point through its own copyFrom, so this object keeps its
	 * existing snapPoint instance.
	 */
	public void copyFrom(TrackState state) {
		this.snapPoint.copyFrom(state.snapPoint);
		this.index = state.index;
		this.bearing = state.bearing;
		this.speed = state.speed;
		this.scale = state.scale;
		this.confidence = state.confidence;
		this.onRoute = state.onRoute;
	}
}
