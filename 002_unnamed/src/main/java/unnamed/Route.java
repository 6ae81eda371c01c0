/*
 * Drawable polyline with label markers placed along it; kind is fixed to 4. The full constructor
 * copies the points only when there are at least two, adds 2 to the margin, and allocates one
 * marker point per position. A null label or a count of zero or less turns markers off. validate
 * measures the line in Manhattan distance, may reverse it, then spaces the markers along it and
 * checks each one against bounds.
 */
package unnamed;

public class Route extends BaseDrawer {

	public IntPoint[] points;

	public int pointCount;

	public int radius;

	public int margin;

	public String label;

	public int markerCount;

	public IntPoint[] markers;

	public Rect bounds;

	public Route() {
		this.kind = 4;
		this.source = null;
		this.mode = 0;
		this.points = null;
		this.pointCount = 0;
		this.radius = 0;
		this.margin = 0;
		this.label = null;
		this.markerCount = 0;
		this.markers = null;
		this.bounds = null;
	}

	public Route(IntPoint[] points, int pointCount, String label, int markerCount,
			int radius, int margin, Rect bounds, TextStyle context) {
		this.kind = 4;
		this.source = context;
		this.mode = 0;
		if (pointCount > 1) {
			this.points = new IntPoint[pointCount];
			for (int i = 0; i < pointCount; i++) {
				this.points[i] = new IntPoint();
				this.points[i].x = points[i].x;
				this.points[i].y = points[i].y;
			}
		}
		this.pointCount = pointCount;
		this.radius = radius;
		this.margin = margin + 2;
		if (label == null || markerCount <= 0) {
			this.label = null;
			this.markerCount = 0;
		} else {
			this.label = label;
			this.markerCount = markerCount;
		}
		if (this.markerCount > 0) {
			this.markers
					= new IntPoint[this.markerCount];
			for (int i = 0; i < this.markerCount; i++)
				this.markers[i] = new IntPoint();
		}
		this.bounds = bounds;
	}

	/**
	 * The comparisons are strict, so a point on the edge counts as outside.
	 */
	public boolean isInBounds(IntPoint point) {
		if (this.bounds.left < point.x
				&& point.x < this.bounds.left + this.bounds.width
				&& this.bounds.top < point.y
				&& point.y < this.bounds.top + this.bounds.height)
			return true;
		return false;
	}

	/* Places the markers along the polyline; true when all of them fit inside the bounds. */
	public boolean validate() {
		int i = 0;
		for (int k = 0; k < this.pointCount - 1; k++) {
			i += Math.abs(this.points[k + 1].x
					- this.points[k].x)
					+ Math.abs(this.points[k + 1].y
					- this.points[k].y);
		}
		// The line must have a Manhattan length of at least (markerCount + 1) * margin; for
		// example, 2 markers with margin 10 need 30.
		if (i - (this.markerCount + 1) * this.margin < 0)
			return false;
		// Reverses the points when the rise is smaller than the leftward run. For example, a line
		// from (100,0) to (0,0) gives 0 < 100, so it is flipped to run from (0,0).
		if (this.points[this.pointCount - 1].y - this.points[0].y
				< this.points[0].x - this.points[this.pointCount - 1].x) {
			for (int k = 0; k < this.pointCount / 2; k++) {
				IntPoint tmp
						= this.points
						[k];
				this.points[k] = this.points[this.pointCount - k - 1];
				this.points[this.pointCount - k
						- 1] = tmp;
			}
		}
		int spacing = 0;
		if (this.markerCount > 0)
			spacing = this.margin * 3 / 2;
		// At step 0 the distance is -offset, so the first marker sits 2 * margin into the line.
		int offset = -(2 * this.margin);
		int placed = 0;
		for (int seg = 0; seg < this.pointCount - 1; seg++) {
			int segLength = (Math.abs(this.points[seg + 1].x
					- this.points[seg].x)
					+ Math.abs(this.points[seg + 1].y
					- this.points[seg].y));
			if (segLength > 0) {
				int step = 0;
				int remaining;
				for (remaining = segLength + offset; remaining > 0
						&& placed < this.markerCount;
					 step++) {
					// The distance is measured from the segment start and scaled by integer
					// division against the Manhattan length, so coordinates round toward zero.
					int distance = step * spacing - offset;
					(this.markers[placed].x) = (this.points[seg].x + (distance
							* (this.points
							[seg
									+ 1].x
							- this.points
							[seg]
									.x)
							/ segLength));
					(this.markers[placed].y) = (this.points[seg].y + (distance
							* (this.points
							[seg
									+ 1].y
							- this.points
							[seg]
									.y)
							/ segLength));
					// An out-of-bounds marker resets placed to 0. Success needs markerCount
					// consecutive in-bounds positions.
					if (this.isInBounds(this.markers[placed]))
						placed++;
					else
						placed = 0;
					remaining -= spacing;
				}
				if (placed >= this.markerCount)
					break;
				// Carries the leftover (zero or less) into the next segment so spacing continues
				// across corners.
				offset = remaining;
			}
		}
		if (placed < this.markerCount)
			return false;
		return true;
	}
}
