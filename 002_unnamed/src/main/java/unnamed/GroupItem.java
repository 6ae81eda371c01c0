package unnamed;

public class GroupItem
{
	public byte type;
	public byte layer;
	public byte mode;
	public int weight;
	public int fillColor;
	public int lineColor;
	public byte[] data;
	
}
