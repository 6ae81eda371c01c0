/*
 * Holds a start and an end value as two package-visible longs, nothing else.
 */
package unnamed;

final class TimeSpan {
    long startMillis;
    long endMillis;
}
