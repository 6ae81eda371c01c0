package unnamed;

public class EventWrapper {
	
	public ScreenPoint2 data;
	
	public int width;
	
	public int height;
	
	public long timestamp;
	
	public EventWrapper(LocationUpdate rhs) {
		data = rhs.location.y;
		width = rhs.location.width;
		height = rhs.location.height;
		timestamp = rhs.timestamp;
	}
	
	public EventWrapper() {
		
	}
}
