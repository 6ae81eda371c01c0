package unnamed;

public class BaseDrawer {
	public Canvas2 source;

	public byte flags;

	public byte kind;

	public int length;
}
