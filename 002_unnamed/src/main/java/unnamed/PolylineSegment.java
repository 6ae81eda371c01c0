/*
 * Drawable polyline with an optional name, whose interpolate method moves cursor to a given
 * percentage along the line. Lengths are Manhattan distances, the sum of |dx|+|dy| over the
 * segments, computed once and cached in totalLength. The constructor copies the points, so the
 * caller may reuse its array.
 */
package unnamed;

public class PolylineSegment extends BaseDrawer {
	public IntPoint	points[];
	public int		pointCount;
	public int		minLength;
	public int		maxLength;
	public String		name;
	public int			nameLength;
	public IntPoint	cursor;
	public int		totalLength;

	public PolylineSegment() {

		kind 		= 3;
		source		= null;
		mode		= 0;
		points 		= null;
		pointCount 	= 0;
		minLength   = 0;
		maxLength	= 0;
		cursor		= null;
		totalLength = 0;
	}

	public PolylineSegment(IntPoint aPoints[], int aCount, int aMin, int aMax, String n,
			int nl, TextStyle c) {
		
		kind		= 3;
		source 	= c;
		mode		= 0;
		
		if(n != null && nl > 0) {
			name 		= n;
			nameLength 	= nl;
		} else {
			name 		= null;
			nameLength 	= 0;			
		}
		
		// With fewer than two points no array is made, but interpolate's loops run pointCount - 1
		// times and so never read it.
		if(aCount > 1) {
			points = new IntPoint[aCount];
			for(int i = 0; i < aCount; ++i) {

				points[i] = new IntPoint();
				points[i].x = aPoints[i].x;
				points[i].y = aPoints[i].y;
			}
		}
		cursor = new IntPoint();
		pointCount 	= aCount;
		minLength	= aMin;
		maxLength	= aMax;
		totalLength = 0;
	}
	
	boolean interpolate(int percentage) {

		int pathLength = 0;
		int cursorLength = 0;

		if (0 == totalLength) {

			int segmentLength = 0;

			for (int i = 0; i < pointCount - 1; ++i) {

				int deltaX = Math.abs(points[i + 1].x - points[i].x);
				int deltaY = Math.abs(points[i + 1].y - points[i].y);

				segmentLength += deltaX + deltaY;
			}

			totalLength = segmentLength;

			// The line is rejected when it is shorter than eight times minLength or maxLength; for
			// example, a maxLength of 5 needs a totalLength of at least 40.
			if (minLength << 3 > totalLength || maxLength << 3 > totalLength) {
				return false;
			}
		}

		// Example: percentage 50 with totalLength 40 gives cursorLength 20.
		cursorLength = percentage * totalLength / 100;

		int newPathLength = 0;
		int pathLengthSpan = 0;

		for (int i = 0; i < pointCount - 1; ++i) {
			
			pathLengthSpan = Math.abs(points[i + 1].x - points[i].x) +
						Math.abs(points[i + 1].y - points[i].y);

			// Zero-length segments are skipped, which also keeps pathLengthSpan from being a zero
			// divisor below.
			if (pathLengthSpan > 0) {
				
				pathLength += pathLengthSpan;
				
				if (pathLength >= cursorLength) {

					// This is how far the cursor lies past point i. Example: spans of 10 and 30
					// with cursorLength 20 stop at the second segment, where pathLength is 40, so
					// newPathLength is 20 - 40 + 30 = 10 and the cursor sits a third of the way
					// along that segment.
					newPathLength = cursorLength - pathLength + pathLengthSpan;
					cursor.x = points[i].x + newPathLength *
									(points[i + 1].x - points[i].x) /
									pathLengthSpan;
					cursor.y = points[i].y + newPathLength *
									(points[i + 1].y - points[i].y) /
									pathLengthSpan;

					break;
				}
			}
		}
		return true;
	}
}
