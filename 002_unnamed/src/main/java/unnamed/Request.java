/*
 * Carries a tile source, a payload object, a bounding box and a priority number, plus an id array
 * with offset and length values, each stored as passed.
 */
package unnamed;

public class Request {

	TileSource source;
	
	Object payload;
	
	BoundingBox target;
	
	int priority;
	
	long[] ids;
	
	int offset;
	
	int length;
	
	public Request(TileSource mapName, Object element, BoundingBox boundingBox, int num, long[] offs, int off, int cnt) {
		this.source = mapName;
		this.payload = element;
		this.target = boundingBox;
		this.priority = num;
		this.ids = offs;
		this.offset = off;
		this.length = cnt;
	}
}
