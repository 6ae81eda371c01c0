package unnamed;

/**
 * Position of a Drawable in the repacked tiles of its request: the tile (run), the
 * element inside the tile's layer, and how the tile's coordinates are scaled.
 */
public class ElementCursor {
    byte[] data;
    int elementCount;
    int elementIndex;
    int indexBase;
    int recordBase;
    int elementHeader;
    int runIndex;
    IntPoint origin = new IntPoint();
    byte level;
    byte coordShift;

    void reset() {
        this.data = null;
        this.elementCount = 0;
        this.elementIndex = 0;
        this.elementHeader = 0;
        this.runIndex = 0;
    }
}
