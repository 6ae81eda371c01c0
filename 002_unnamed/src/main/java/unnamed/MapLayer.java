package unnamed;

public abstract class MapLayer {
	public byte tag;
	public String title;

	public short width;
	public byte	priority;
	public boolean enabled;
	public byte	mode;
	public byte	status;
	/** Labels and icons of the layer are drawn. */
	public boolean highlight;
	
	
	/**
	 * Stays 0 unless a subclass assigns it; getLayerType returns it as is.
	 */
	protected int layerType = 0;
	
	
	public int getLayerType(){
		return layerType;
	}
}
