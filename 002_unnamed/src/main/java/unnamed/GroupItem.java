package unnamed;

/**
 * Drawing attributes for one line style entry, filled by LineStyle.
 */
public class GroupItem
{
	public byte style;
	public byte layer;
	public byte state;
	public int offset;
	public int fillColor;
	public int penColor;
	public byte[] pattern;
	
}
