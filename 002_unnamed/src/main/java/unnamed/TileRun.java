package unnamed;

public class TileRun {
	public boolean flipped;
	public int pointCount;
	public ScreenPoint2[] points;
	public byte[] data;
}
