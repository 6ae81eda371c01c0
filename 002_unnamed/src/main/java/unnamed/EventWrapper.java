/*
 * Snapshot of a location update's start point, startTime, startIndex and timestamp, or an empty
 * instance to fill field by field.
 */
package unnamed;

public class EventWrapper {
	
	public MapPoint data;
	
	public int width;
	
	public int height;
	
	public long timestamp;
	
	public EventWrapper(LocationUpdate rhs) {
		data = rhs.location.start;
		width = rhs.location.startTime;
		height = rhs.location.startIndex;
		timestamp = rhs.timestamp;
	}
	
	public EventWrapper() {
		
	}
}
