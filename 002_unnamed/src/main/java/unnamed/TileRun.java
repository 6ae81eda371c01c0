/*
 * One part of a decoded element: its points, a deferred flag and an optional per-point bitmap.
 */
package unnamed;

public class TileRun {
	public boolean deferred;
	public int length;
	public MapPoint[] points;
	public byte[] extra;
}
