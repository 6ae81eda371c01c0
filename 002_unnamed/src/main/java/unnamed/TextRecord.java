package unnamed;

public class TextRecord {
	
	public static byte SYSTEM_FONT_SIZE = 16;
	public static byte HZK_FONT_SIZE = 12;

	public String name;
	public short width;
	public short height;
	public byte kind;
	public byte version;
	public byte encoding;
	public int size;
	public int count;
	public int checksum;
	
}
