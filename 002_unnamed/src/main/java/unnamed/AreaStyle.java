package unnamed;

/**
 * Area style (element mode 3 of a STYLE archive): the outline, a mode-2 line group, then one
 * 88-byte fill item: +0 kind (0 solid, 1 none), +4 flag (0 = apply), +12 fill colour,
 * +16 pen colour, +20 64-byte pattern, +84 width.
 */
public class AreaStyle extends StyleElement {
    public LineStyle group;
    public GroupItem style;

    int parse(byte[] buf, int offset, int size) {
        this.group = new LineStyle();
        int used = this.group.parse(buf, offset, size);
        // The fill item follows the line group. Fewer than 88 bytes left fails before any read
        // past the end.
        if (size - used < 88) {
            throw new IllegalArgumentException("area style too short");
        }
        int base = offset + used;
        this.style = new GroupItem();
        // Each field is stored as a 4-byte int, and only its low byte is kept.
        this.style.style = (byte) BlockCodec.readIntLE(buf, base);
        this.style.state = (byte) BlockCodec.readIntLE(buf, base + 4);
        this.style.layer = (byte) BlockCodec.readIntLE(buf, base + 8);
        this.style.fillColor = BlockCodec.readColor(buf, base + 12);
        this.style.penColor = BlockCodec.readColor(buf, base + 16);
        this.style.pattern = new byte[64];
        System.arraycopy(buf, base + 20, this.style.pattern, 0, 64);
        this.style.offset = BlockCodec.readShortLE(buf, base + 84);
        // Bytes consumed, so the caller can move to the next element.
        return used + 88;
    }
}
