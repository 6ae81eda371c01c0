package unnamed;

public class Section {

	public byte depth;

	public String layerName;

	public short layerIndex;

	public byte layerType;
	
	public boolean enabled;

	public byte alignment;

	public byte priority;

	public int offset;

	public Bounds[] children;

	public String toString() {
		StringBuffer stringbuffer = new StringBuffer();
		stringbuffer.append("LayerIndex: ");
		stringbuffer.append(layerIndex);
		stringbuffer.append("; ");
		stringbuffer.append("LayerName: ");
		stringbuffer.append(layerName);
		stringbuffer.append("; ");
		stringbuffer.append("LayerType: ");
		stringbuffer.append(layerType);
		stringbuffer.append("; ");
		return stringbuffer.toString();
	}
}
