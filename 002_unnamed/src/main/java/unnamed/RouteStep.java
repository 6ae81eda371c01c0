package unnamed;

public class RouteStep {

	public ScreenPoint2	start		= new ScreenPoint2();

	public int			startIndex;

	public ScreenPoint2	end			= new ScreenPoint2();

	public int			endIndex;

	public int			startTime;

	public int			distance;

	public byte			type;

	public byte			level;

	public boolean		valid;

	public int			count;

	public byte			mode;

	public int			flags;

	public float			speed;

	public RouteStep() {
	}

}
