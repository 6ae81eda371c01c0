package unnamed;

/// Holder for four long values.
final class Bounds2 {
    long start;
    long end;
    long minValue;
    long maxValue;
}
