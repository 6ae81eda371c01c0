/*
 * Mutable pair of int coordinates; the no-argument constructor gives (0, 0).
 */
package unnamed;

public final class IntPoint {
    public int x;
    public int y;

    public IntPoint() {
        this.x = 0;
        this.y = 0;
    }

    public IntPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
