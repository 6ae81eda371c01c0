/*
 * Plain mutable holder for a left, top and width plus a BoundingBox style.
 */
package unnamed;

public class LayoutInfo {
    public int left;
    public int top;
    public int width;
    public BoundingBox style;
}
