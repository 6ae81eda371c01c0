package unnamed;

import java.util.Vector;

/// CostEvaluator implementation comparing two CachedTile entries by timestamp.
class TimestampComparator implements CostEvaluator {
    public int evaluate(final int a, final int b, final Vector vec) {
        final CachedTile ha = (CachedTile) vec.elementAt(a);
        final CachedTile hb = (CachedTile) vec.elementAt(b);
        // Positive when b has the later timestamp; each timestamp is truncated to int before
        // subtracting.
        return (int) hb.timestamp - (int) ha.timestamp;
    }
}
