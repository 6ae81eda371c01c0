package unnamed;

public class BaseDrawer {
	public Canvas2 source;

	public byte mode;

	public byte kind;

	public int order;
}
