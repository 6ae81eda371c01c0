/*
 * Plain mutable holder for one frame's type, flags, size, offset and payload bytes.
 */
package unnamed;

public class FrameData {
    public byte type;
    public byte flags;
    public int width;
    public int height;
    public int offset;
    public byte[] payload;
}
