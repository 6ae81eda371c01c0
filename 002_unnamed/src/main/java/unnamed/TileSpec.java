/*
 * Plain holder of an offset and a byte of flags.
 */
package unnamed;

public class TileSpec {
    public int offset;
    public byte flags;
}
