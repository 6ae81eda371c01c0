package unnamed;

public class TileRun {
	public boolean deferred;
	public int length;
	public ScreenPoint2[] points;
	public byte[] extra;
}
