/*
 * Groups a point array with a length count and an extra byte array.
 */
package unnamed;

class PendingDraw {
	int length;
	MapPoint[] points;
	byte[] extra;
}
