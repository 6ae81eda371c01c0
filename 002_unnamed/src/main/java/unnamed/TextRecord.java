/*
 * Plain data holder for a text label's style, including font size, colours, frame, priority and
 * flags, with two shared default font sizes.
 */
package unnamed;

public class TextRecord {
	
	public static byte SYSTEM_FONT_SIZE = 16;
	public static byte HZK_FONT_SIZE = 12;

	public String name;
	public short width;
	public short labelFlags;
	public byte fontSize;
	public byte version;
	public byte priority;
	public int frameStyle;
	public int textColor;
	public int haloColor;
	
}
