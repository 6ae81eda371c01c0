/*
 * Besides construction, a point is refilled in place by copyFrom or readFrom, so one instance can
 * be reused.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Mutable integer 2D point with optional label.
 */
public final class MapPoint {
    public int x;
    public int y;
    public String label;

    public MapPoint() {
    }

    public MapPoint(final int x, final int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Copies x and y only; label stays null.
     */
    public MapPoint(final MapPoint other) {
        this.x = other.x;
        this.y = other.y;
    }

    /**
     * Overwrites x and y; this point's label keeps its value.
     */
    public void copyFrom(final MapPoint other) {
        this.x = other.x;
        this.y = other.y;
    }

    /**
     * Formats with spaces around the numbers, e.g. " ( 3 , 4 ) ".
     */
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append(" ( ");
        sb.append(this.x);
        sb.append(" , ");
        sb.append(this.y);
        sb.append(" ) ");
        return sb.toString();
    }

    /**
     * Reads x then y as big-endian ints; an IOException is swallowed, so a failure after x leaves
     * the new x with the old y.
     */
    public void readFrom(final DataInputStream is) {
        try {
            this.x = is.readInt();
            this.y = is.readInt();
        } catch (IOException ex) {
        }
    }
}
