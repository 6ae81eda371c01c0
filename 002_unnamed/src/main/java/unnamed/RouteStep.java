/*
 * Mutable record for one route step: start and end points with their indices, plus timing,
 * distance, speed and classification fields. Both points begin as new MapPoint objects, never
 * null.
 */
package unnamed;

public class RouteStep {

	public MapPoint	start		= new MapPoint();

	public int			startIndex;

	public MapPoint	end			= new MapPoint();

	public int			endIndex;

	public int			startTime;

	public int			distance;

	public byte			type;

	public byte			level;

	public boolean		valid;

	public int			count;

	public byte			mode;

	public int			flags;

	public float			speed;

	public RouteStep() {
	}

}
