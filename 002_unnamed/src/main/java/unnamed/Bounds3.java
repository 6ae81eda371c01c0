package unnamed;

/**
 * Integer rectangle given by its corners (minX, minY) and (maxX, maxY); used by
 * MapTransform and ProjectionMapper for the map and screen rectangles.
 */
public class Bounds3 {
    public int minX;
    public int minY;
    public int maxX;
    public int maxY;

    public Bounds3() {
    }

    public Bounds3(int left, int top, int right, int bottom) {
        this.minX = left;
        this.minY = top;
        this.maxX = right;
        this.maxY = bottom;
    }
}
