package unnamed;

import java.util.Vector;

/// CostEvaluator implementation comparing two RecordHeader2 entries by timestamp.
class TimestampComparator implements CostEvaluator {
    public int evaluate(final int a, final int b, final Vector vec) {
        final RecordHeader2 ha = (RecordHeader2) vec.elementAt(a);
        final RecordHeader2 hb = (RecordHeader2) vec.elementAt(b);
        return (int) hb.timestamp - (int) ha.timestamp;
    }
}
