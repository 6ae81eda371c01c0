package unnamed;

public class ElementRun {


	public TileRun[] items;

	public ScreenPoint2 header;

	public String title;

	public byte kind;
}
