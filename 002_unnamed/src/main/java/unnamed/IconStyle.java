/*
 * Holds one icon style record, starting from defaults of a 12 by 12 icon, frame 1 and line width
 * 1, and overwriting them from a 96-byte block when parseHeader is called.
 */
package unnamed;

/// Icon style (element mode 1 of a STYLE archive), read from a 96-byte record.
public class IconStyle extends StyleElement {
    public IconRecord header;

    public IconStyle() {
        this.header = new IconRecord();
        this.header.frame = 1;
        this.header.flags = 0;
        this.header.iconWidth = 12;
        this.header.iconHeight = 12;
        this.header.lineWidth = 1;
        this.header.fillColor = NumUtil.packKey(0, 0, 0);
        this.header.penColor = NumUtil.packKey(255, 255, 255);
    }

    /**
     * Reads frame, flags, width, height and the two colors at offsets 0, 4, 12, 16, 20 and 24, a
     * name of up to 32 chars at 28 and the line width at 92, truncating the int fields to bytes;
     * returns the 96 bytes consumed.
     */
    int parseHeader(final byte[] buffer, final int offset, final int length) {
        if (length < 96) {
            // Shorter input raises a plain checked Exception that the method need not declare.
            throw IconStyle.<RuntimeException>sneakyThrow(new Exception());
        }
        final int base = offset;
        this.header.penColor = BlockCodec.readColor(buffer, base + 24);
        this.header.fillColor = BlockCodec.readColor(buffer, base + 20);
        this.header.iconHeight = (byte) BlockCodec.readIntLE(buffer, base + 16);
        this.header.frame = (byte) BlockCodec.readIntLE(buffer, base + 0);
        this.header.flags = (byte) BlockCodec.readIntLE(buffer, base + 4);
        this.header.lineWidth = BlockCodec.readShortLE(buffer, base + 92);
        this.header.iconWidth = (byte) BlockCodec.readIntLE(buffer, base + 12);
        this.header.iconName = new String();
        for (int i = 0; i < 32; ++i) {
            final char c = (char) BlockCodec.readShortLE(buffer, base + 28 + i * 2);
            // A NUL char ends the name early; otherwise all 32 slots are read.
            if (c == '\0') {
                break;
            }
            this.header.iconName = new StringBuffer().append(this.header.iconName).append(c).toString();
        }
        return 96;
    }

    /// Throws the given exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
