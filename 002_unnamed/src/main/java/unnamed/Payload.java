/*
 * Pairs a byte array with its PackedCoords owner and carries a public name.
 */
package unnamed;

public class Payload {
private PackedCoords owner;
	
	private byte[] data;
	
	public Payload(PackedCoords owner, byte[] data) {
		this.owner = owner;
		this.data = data;
	}
	
	public byte[] getData() {
		return data;
	}

	public String name;
	
}
