/*
 * Plain data holder for one icon's drawing attributes: colours, line width, flags, frame, size and
 * name.
 */
package unnamed;

public class IconRecord {
	
	public int penColor;
	public byte flags;
	public int fillColor;
	public int lineWidth;
	public short frame;
	public short iconWidth;
	public short iconHeight;
	public String iconName;
	
}
