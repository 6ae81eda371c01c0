package unnamed;

/// GeometryUtil's clipping box in long values: start is the left edge, end the top, minValue the right, maxValue the bottom.
final class LongBounds {
    long start;
    long end;
    long minValue;
    long maxValue;
}
