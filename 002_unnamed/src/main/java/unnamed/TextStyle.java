package unnamed;

/**
 * Text style (element mode 4 of a STYLE archive), 96 bytes: +0 frame style, +4 font size,
 * +8 priority, +12 label flags (&240 anchor, &143 along the line), +16 width,
 * +20 text colour, +24 halo colour, +28 font name (32 UTF-16LE chars), +92 version.
 */
public class TextStyle extends StyleElement {
    public TextRecord header = new TextRecord();

    int parse(byte[] buf, int offset, int size) {
        if (size < 96) {
            throw new IllegalArgumentException("text style too short");
        }
        this.header.frameStyle = BlockCodec.readIntLE(buf, offset);
        this.header.fontSize = (byte) BlockCodec.readIntLE(buf, offset + 4);
        this.header.priority = (byte) BlockCodec.readIntLE(buf, offset + 8);
        this.header.labelFlags = (short) BlockCodec.readIntLE(buf, offset + 12);
        this.header.width = (short) BlockCodec.readIntLE(buf, offset + 16);
        this.header.textColor = BlockCodec.readColor(buf, offset + 20);
        this.header.haloColor = BlockCodec.readColor(buf, offset + 24);
        StringBuffer name = new StringBuffer();
        for (int i = 0; i < 32; i++) {
            char c = (char) BlockCodec.readShortLE(buf, offset + 28 + i * 2);
            if (c == '\0') {
                break;
            }
            name.append(c);
        }
        this.header.name = name.toString();
        this.header.version = (byte) BlockCodec.readShortLE(buf, offset + 92);
        return 96;
    }
}
