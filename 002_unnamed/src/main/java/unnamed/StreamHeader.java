/*
 * Reads two big-endian ints, each stored one less than the width or height kept, then a title
 * through StringUtil.readString with 68.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/// Header read from a map stream.
public class StreamHeader {
    public int width;
    public int height;
    public String title;

    public void read(final DataInputStream in) throws IOException {
        this.width = in.readInt() + 1;
        this.height = in.readInt() + 1;
        this.title = StringUtil.readString(in, 68);
    }
}
