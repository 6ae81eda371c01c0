package unnamed;

public class IconRecord {
	
	public int offset;
	public byte flags;
	public int length;
	public int timestamp;
	public short xCoord;
	public short yCoord;
	public short zCoord;
	public String label;
	
}
