/*
 * Axis-aligned rectangle stored as its top-left corner plus width and height.
 */
package unnamed;

public class Rect {
	public int top;
	
	public int left;
	
	public int width;
	
	public int height;
	
	public boolean contains(int px, int py) {
		// The comparisons are strict, so edges are outside: with left 0 and width 10, x 0 and x 10
		// fail and x 5 passes.
		return px > left && px < left + width && py > top && py < top + height;
	}
	
	public Rect() {
		top = 0;
		left = 0;
		width = 0;
		height = 0;
	}

	/**
	 * Arguments are x, y, width, height in that order; x sets left and y sets top.
	 */
	public Rect(int x, int y, int dx, int dy) {
		this.left = x;
		this.top = y;
		this.width = dx;
		this.height = dy;
	}

	public String toString() {
		StringBuffer stringbuffer = new StringBuffer();
		// The x label is followed by top and the y label by left.
		stringbuffer.append("x=");
		stringbuffer.append(top);
		stringbuffer.append(" , y=");
		stringbuffer.append(left);
		stringbuffer.append(" , dx=");
		stringbuffer.append(width);
		stringbuffer.append(" , dy=");
		stringbuffer.append(height);
		return stringbuffer.toString();
	}


}
