package unnamed;

/**
 * The tiles of one TileSource that cover an area at one level: the cached tiles found
 * (runs, kept locked until close) and the ids of the tiles still to be fetched.
 */
public class TileRequest {
    TileSource owner;
    BoundingBox bounds;
    boolean filled;
    boolean empty;
    int status;
    CachedTile[] runs;
    int runCount;
    long[] ids;
    int idCount;

    void allocate(int count) {
        this.runs = new CachedTile[count];
        this.runCount = 0;
    }

    void grow(int count) {
        this.ids = new long[count];
        this.idCount = 0;
    }

    /** Releases the tiles held by this request so the source may evict them again. */
    void close() {
        if (this.owner == null) {
            return;
        }
        synchronized (this.owner) {
            for (int i = 0; i < this.runCount; i++) {
                if (this.runs[i].lockCount > 0) {
                    this.runs[i].lockCount--;
                }
            }
            if (this.owner.lockDepth > 0) {
                this.owner.lockDepth--;
            }
        }
        this.owner = null;
    }

    void clear() {
        this.runs = null;
        this.runCount = 0;
        this.ids = null;
        this.idCount = 0;
        this.filled = false;
    }
}
