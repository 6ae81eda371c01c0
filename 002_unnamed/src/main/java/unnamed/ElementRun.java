package unnamed;

public class ElementRun {


	public TileRun[] runs;

	public ScreenPoint2 point;

	public String text;

	public byte kind;
}
