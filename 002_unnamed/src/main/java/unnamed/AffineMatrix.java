package unnamed;

/**
 * 2D affine transformation matrix.
 */
class AffineMatrix {
  /**
   * All six fields start at 0, so a new instance is not the identity transform.
   */
  double scaleX;
  double shearY;
  double shearX;
  double scaleY;
  double translateX;
  double translateY;
}
