/*
 * Software inverse trigonometry built on one approximation of atan: acos and asin call atan2 with
 * the matching right-triangle sides, and atan2 deals with signs, zeros and infinities before
 * reducing to atan.
 */
package unnamed;

public final class TrigMath {

  public static double acos(double val) {
    if (Double.isNaN(val) || (Math.abs(val) > 1.0D)) {
      return Double.NaN;
    }
    return atan2(
        Math.sqrt(1.0D - (val * val)),
        val);
  }

  public static double asin(double arg) {
    if (Double.isNaN(arg) || (Math.abs(arg) > 1.0D)) {
      return Double.NaN;
    }
    // Returning arg itself keeps the sign of -0.0.
    if (arg == 0.0D) {
      return arg;
    }
    return atan2(
        arg,
        Math.sqrt(1.0D - (arg * arg)));
  }

  public static double atan(double arg) {
    if (Double.isNaN(arg)) {
      return Double.NaN;
    }
    if (arg == 0.0D) {
      return arg;
    }
    boolean neg = false;
    boolean invert = false;
    int shifts = 0;
    if (arg < 0.0D) {
      arg = -arg;
      neg = true;
    }
    // Values above 1 use atan(x) = π/2 - atan(1/x), undone at the end.
    if (arg > 1.0D) {
      arg = 1.0D / arg;
      invert = true;
    }
    // Each pass applies the tangent difference identity with tan b = 1/1.732050807569, shrinking
    // arg, and counts a shift; each shift later adds b = 0.5235987755982988 back.
    while (arg > 0.2617993877991494D) {
      shifts++;
      arg = 1.0D / (arg + 1.732050807569D) * (
          arg * 1.732050807569D - 1.0D);
    }
    double v = arg * arg;
    // A small rational fit gives atan on the reduced range.
    arg =
        (0.55913709D / (v + 1.4087812D) + 0.60310579D
        - 0.05160454D * v) * arg;
    while (shifts > 0) {
      shifts--;
      arg += 0.5235987755982988D;
    }
    if (invert) {
      arg = 1.5707963267948966D - arg;
    }
    if (neg) {
      arg = -arg;
    }
    return arg;
  }

  public static double atan2(double y, double x) {
    double arg2;
    if (Double.isNaN(y) || Double.isNaN(x)) {
      return Double.NaN;
    }
    if (Double.isInfinite(y)) {
      if (y > 0.0D) {
        if (Double.isInfinite(x)) {
          if (x > 0.0D) {
            return 0.7853981633974483D;
          }
          return 2.356194490192345D;
        } else if (x != 0.0D) {
          return 1.5707963267948966D;
        }
      } else if (Double.isInfinite(x)) {
        if (x > 0.0D) {
          return -0.7853981633974483D;
        }
        return -2.356194490192345D;
      } else if (x != 0.0D) {
        return -1.5707963267948966D;
      }
    } else if (y == 0.0D) {
      if (x >= 0.0D) {
        return y;
      }
      if (x < 0.0D) {
        return Math.PI;
      }
    } else if (Double.isInfinite(x)) {
      if (x > 0.0D) {
        if (y > 0.0D) {
          return 0.0D;
        }
        if (y < 0.0D) {
          return -0.0D;
        }
      } else {
        if (y > 0.0D) {
          return Math.PI;
        }
        if (y < 0.0D) {
          return -Math.PI;
        }
      }
    } else if (x == 0.0D) {
      if (y > 0.0D) {
        return 1.5707963267948966D;
      }
      if (y < 0.0D) {
        return -1.5707963267948966D;
      }
    }
    // Dividing the smaller magnitude by the larger keeps atan's argument within [-1, 1]; otherwise
    // π/2 minus atan(x / y) with matching sign is used. Example: atan2(1, -1) gives -π/2 + π/4 =
    // -π/4, and x < 0 with y >= 0 adds π, giving 3π/4.
    if (Math.abs(x) > Math.abs(y)) {
      arg2 = atan(y / x);
    } else {
      arg2 = atan(x / y);
      if (arg2 < 0.0D) {
        arg2 = -1.5707963267948966D - arg2;
      } else {
        arg2 = 1.5707963267948966D - arg2;
      }
    }
    if (x < 0.0D) {
      if (y < 0.0D) {
        arg2 -= Math.PI;
      } else {
        arg2 += Math.PI;
      }
    }
    return arg2;
  }

  public static long round(double arg) {
    // Halves round upward: 2.5 gives 3 and -2.5 gives -2.
    return (long) Math.floor(arg + 0.5D);
  }
}
