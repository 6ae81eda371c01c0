package unnamed;

public class TextRecord {
	
	public static byte DEFAULT_WIDTH_BITS = 16;
	public static byte DEFAULT_HEIGHT_BITS = 12;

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
