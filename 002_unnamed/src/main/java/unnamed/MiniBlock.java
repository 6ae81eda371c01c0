package unnamed;

/// A map block identified by (x, y) coordinates at a zoom level.
public class MiniBlock {
    /// X coordinate of this block.
    public int x;
    /// Y coordinate of this block.
    public int y;
    /// Zoom level of this block.
    public int level;

    public String toString() {
        // E.g. x 3, y 5, level 2 yields "MiniBlockID  x: 3    y: 5    level: 2".
        final StringBuffer sb = new StringBuffer();
        sb.append("MiniBlockID  x: ");
        sb.append(this.x);
        sb.append("    y: ");
        sb.append(this.y);
        sb.append("    level: ");
        sb.append(this.level);
        return sb.toString();
    }
}
