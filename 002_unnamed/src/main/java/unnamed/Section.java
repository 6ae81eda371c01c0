/*
 * Data record for a named, indexed section with kind, flags, priority and an array of style rules
 * counted by boundsCount.
 */
package unnamed;

public class Section {

	public byte level;

	public String name;

	public short index;

	public byte kind;
	
	public boolean enabled;

	public byte flags;

	public byte priority;

	public int boundsCount;

	public StyleRule[] bounds;

	public String toString() {
		// Describes only index, name and kind, for example "LayerIndex: 3; LayerName: a;
		// LayerType: 1; ".
		StringBuffer stringbuffer = new StringBuffer();
		stringbuffer.append("LayerIndex: ");
		stringbuffer.append(index);
		stringbuffer.append("; ");
		stringbuffer.append("LayerName: ");
		stringbuffer.append(name);
		stringbuffer.append("; ");
		stringbuffer.append("LayerType: ");
		stringbuffer.append(kind);
		stringbuffer.append("; ");
		return stringbuffer.toString();
	}
}
