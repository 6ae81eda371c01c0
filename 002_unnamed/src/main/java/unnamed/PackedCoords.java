/*
 * Splits a long into three 20-bit unsigned fields at construction and keeps the original value.
 */
package unnamed;

public class PackedCoords
{
  private int low;
  private int mid;
  private int high;
  private long packed;

  public PackedCoords(long packedCoords)
  {
    this.packed = packedCoords;
    unpack();
  }
  public long getPacked() {
    return this.packed;
  }

  /**
   * Takes bits 0-19, 20-39 and 40-59; (3L<<40)|(2L<<20)|1 gives high 3, mid 2, low 1, and bits
   * 60-63 are ignored.
   */
  private void unpack() {
    low = (int) (0xFFFFF & this.packed);
    mid = (int) (0xFFFFF & this.packed >> 20);
    high = (int) (0xFFFFF & this.packed >> 40);
  }
}
