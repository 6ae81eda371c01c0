/*
 * Clips lines and polygons to axis-aligned rectangles. clipLine and clipSegment use
 * Cohen–Sutherland outcodes: the first works on long copies of MapPoints against a BoundingBox,
 * the second on IntPoints against a Rect. Both write the clipped endpoints back into the point
 * objects they are given. clipPolygon is a Sutherland–Hodgman clipper run as a recursive pipeline
 * in which each input vertex passes through edge stages 0 to 3 in clipAgainstEdge. That method
 * shares per-stage first and previous vertices and an output count with emitClipped, which closes
 * the polygon after the last vertex.
 */
package unnamed;

public class GeometryUtil {

   public static int clipLine(BoundingBox box, MapPoint p1, MapPoint p2) {
      // LongBounds holds x-min in start, x-max in minValue, y-min in maxValue and y-max in end;
      // TimeSpan holds x in startMillis and y in endMillis.
      LongBounds bounds = new LongBounds();
      bounds.start = box.minLongitude;
      bounds.end = box.maxLatitude;
      bounds.minValue = box.maxLongitude;
      bounds.maxValue = box.minLatitude;

      TimeSpan start = new TimeSpan();
      start.startMillis = p1.x;
      start.endMillis = p1.y;

      TimeSpan end = new TimeSpan();
      end.startMillis = p2.x;
      end.endMillis = p2.y;

      // A box with no width or height is rejected with -1 before any point is tested.
      if (bounds.start >= bounds.minValue || bounds.end <= bounds.maxValue) {
         return -1;
      }

      // Outcode bits: 1 is left of x-min, 2 right of x-max, 4 below y-min, 8 above y-max. The
      // comparisons are strict, so points on the border count as inside.
      byte startCode = 0;
      byte endCode = 0;
      int result = 0;

      if (start.startMillis < bounds.start) {
         startCode = (byte) (startCode | 1);
      } else if (start.startMillis > bounds.minValue) {
         startCode = (byte) (startCode | 2);
      }
      if (start.endMillis < bounds.maxValue) {
         startCode = (byte) (startCode | 4);
      } else if (start.endMillis > bounds.end) {
         startCode = (byte) (startCode | 8);
      }

      if (end.startMillis < bounds.start) {
         endCode = (byte) (endCode | 1);
      } else if (end.startMillis > bounds.minValue) {
         endCode = (byte) (endCode | 2);
      }
      if (end.endMillis < bounds.maxValue) {
         endCode = (byte) (endCode | 4);
      } else if (end.endMillis > bounds.end) {
         endCode = (byte) (endCode | 8);
      }

      TimeSpan clip = new TimeSpan();
      // The loop ends once both codes are zero. A bit shared by both codes means both points lie
      // beyond the same edge, so -1 is returned. The start is always clipped before the end,
      // because its code is taken first and only the start branch recomputes it.
      while (startCode > 0 || endCode > 0) {
         if ((startCode & endCode) > 0) {
            return -1;
         }

         byte mask = startCode > 0 ? startCode : endCode;
         if ((mask & 1) > 0) {
            clip.startMillis = bounds.start;
            // Interpolates y where the line meets x = x-min, truncating toward zero: start (0,0),
            // end (10,20) and x-min 5 give y = 20 * 5 / 10 = 10. The divisor cannot be zero here,
            // because equal x values would give both points bit 1 and the pair would already have
            // been rejected.
            clip.endMillis = start.endMillis + (end.endMillis - start.endMillis) * (bounds.start - start.startMillis) / (end.startMillis - start.startMillis);
         } else if ((mask & 2) > 0) {
            clip.startMillis = bounds.minValue;
            clip.endMillis = start.endMillis + (end.endMillis - start.endMillis) * (bounds.minValue - start.startMillis) / (end.startMillis - start.startMillis);
         } else if ((mask & 4) > 0) {
            clip.startMillis = start.startMillis + (end.startMillis - start.startMillis) * (bounds.maxValue - start.endMillis) / (end.endMillis - start.endMillis);
            clip.endMillis = bounds.maxValue;
         } else if ((mask & 8) > 0) {
            clip.startMillis = start.startMillis + (end.startMillis - start.startMillis) * (bounds.end - start.endMillis) / (end.endMillis - start.endMillis);
            clip.endMillis = bounds.end;
         }

         // The clipped point is written back into p1 or p2 at once and its code recomputed, since
         // reaching one edge can still leave it outside another.
         if (mask == startCode) {
            start.startMillis = clip.startMillis;
            start.endMillis = clip.endMillis;
            p1.x = (int) clip.startMillis;
            p1.y = (int) clip.endMillis;
            startCode = 0;
            if (clip.startMillis < bounds.start) {
               startCode = (byte) (startCode | 1);
            } else if (clip.startMillis > bounds.minValue) {
               startCode = (byte) (startCode | 2);
            }
            if (clip.endMillis < bounds.maxValue) {
               startCode = (byte) (startCode | 4);
            } else if (clip.endMillis > bounds.end) {
               startCode = (byte) (startCode | 8);
            }
            result = 1;
         } else {
            end.startMillis = clip.startMillis;
            end.endMillis = clip.endMillis;
            p2.x = (int) clip.startMillis;
            p2.y = (int) clip.endMillis;
            endCode = 0;
            if (clip.startMillis < bounds.start) {
               endCode = (byte) (endCode | 1);
            } else if (clip.startMillis > bounds.minValue) {
               endCode = (byte) (endCode | 2);
            }
            if (clip.endMillis < bounds.maxValue) {
               endCode = (byte) (endCode | 4);
            } else if (clip.endMillis > bounds.end) {
               endCode = (byte) (endCode | 8);
            }
            // The result is 1 if only the start moved, 2 if only the end moved and 3 if both
            // moved; 0 means the line was wholly inside and untouched.
            if (result == 1) {
               result = 3;
            } else {
               result = 2;
            }
         }
      }

      bounds = null;
      clip = null;
      start = null;
      end = null;
      return result;
   }

   /**
    * Returns 0 if both ends are inside and 4 if the segment is rejected or collapses to one point.
    * Otherwise bit 1 is set when p0 was moved and bit 2 when p1 was moved.
    */
   public static int clipSegment(Rect clip, IntPoint p0, IntPoint p1) {
      int clipped = 0;
      int x0 = p0.x;
      int y0 = p0.y;
      int x1 = p1.x;
      int y1 = p1.y;

      byte code0 = outcode(x0, y0, clip);
      byte code1 = outcode(x1, y1, clip);

      if ((code0 | code1) == 0) {
         return 0;
      }
      // Mask 5 selects the horizontal bits (1 and 4) and mask 10 the vertical bits (2 and 8);
      // equal nonzero groups mean both ends lie beyond the same side.
      if ((code0 & 5) != 0) {
         if ((code0 & 5) == (code1 & 5)) {
            return 4;
         }
      }
      if ((code0 & 10) != 0) {
         if ((code0 & 10) == (code1 & 10)) {
            return 4;
         }
      }

      // Both clipToEdge calls receive the saved original coordinates, so clipping p1 uses the
      // unclipped line even after p0 has moved.
      if (code0 > 0) {
         if (!clipToEdge(x0, y0, x1, y1, clip, p0, code0)) {
            return 4;
         }
         if (p0.x == p1.x && p0.y == p1.y) {
            return 4;
         }
         clipped |= 1;
      }

      if (code1 > 0) {
         if (!clipToEdge(x0, y0, x1, y1, clip, p1, code1)) {
            return 4;
         }
         if (p0.x == p1.x && p0.y == p1.y) {
            return 4;
         }
         clipped |= 2;
      }

      return clipped;
   }

   /**
    * Unlike clipLine, border points count as outside here: bit 1 means x >= left + width, 4 means
    * x <= left, 2 means y <= top and 8 means y >= top + height.
    */
   private static byte outcode(int x, int y, Rect clip) {
      byte code = 0;
      if (x >= clip.left + clip.width) {
         code = (byte) (code | 1);
      } else if (x <= clip.left) {
         code = (byte) (code | 4);
      }

      if (y <= clip.top) {
         code = (byte) (code | 2);
      } else if (y >= clip.top + clip.height) {
         code = (byte) (code | 8);
      }

      return code;
   }

   /**
    * point still holds its original coordinates on entry, so a purely vertical code reaches
    * outcodeY with the point's own y. Returns false when the line is parallel to the edge it must
    * be cut against, where the division would be by zero. Example: with left 0, width 100, a line
    * from (-10,0) to (10,20) and code 4, the point becomes (0, 10 * 20 / 20) = (0,10).
    */
   private static boolean clipToEdge(int x0, int y0, int x1, int y1, Rect clip, IntPoint point, int code) {
      if ((code & 5) > 0) {
         if (x0 == x1) {
            return false;
         }
         int edgeX = (code & 4) > 0 ? clip.left : (clip.left + clip.width);
         point.y = (edgeX - x0) * (y1 - y0) / (x1 - x0) + y0;
         point.x = edgeX;
      }

      byte verticalCode = outcodeY(point.y, clip);
      if ((verticalCode & 10) > 0) {
         if (y0 == y1) {
            return false;
         }
         int edgeY = (verticalCode & 8) > 0 ? clip.top : (clip.top + clip.height);
         point.x = (edgeY - y0) * (x1 - x0) / (y1 - y0) + x0;
         point.y = edgeY;
      }

      return true;
   }

   /**
    * Bit meanings are swapped relative to outcode: here 2 means y >= top + height and 8 means y <=
    * top, which clipToEdge relies on when choosing edgeY.
    */
   private static byte outcodeY(int y, Rect clip) {
      byte code = 0;
      if (y >= clip.top + clip.height) {
         code = (byte) (code | 2);
      } else if (y <= clip.top) {
         code = (byte) (code | 8);
      }

      return code;
   }

   /**
    * Returns the number of vertices written to output, or a fixed negative code when fewer than
    * three vertices are given. output must have room for every vertex the clipper emits, since the
    * working array is sized from output.length.
    */
   public static int clipPolygon(BoundingBox box, MapPoint[] input, int inCount, MapPoint[] output) {
      int[] outCount = new int[1];
      LongBounds bounds = new LongBounds();
      bounds.start = box.minLongitude;
      bounds.end = box.maxLatitude;
      bounds.minValue = box.maxLongitude;
      bounds.maxValue = box.minLatitude;

      TimeSpan[] clip = new TimeSpan[inCount];
      for (int i = 0; i < inCount; i++) {
         clip[i] = new TimeSpan();
         clip[i].startMillis = input[i].x;
         clip[i].endMillis = input[i].y;
      }

      TimeSpan[] outPoly = new TimeSpan[output.length];
      for (int i = 0; i > inCount; i++) {
         outPoly[i] = new TimeSpan();
      }

      if (inCount < 3) {
         return -2147467259;
      }

      // One slot per edge stage: 0 keeps x >= x-min, 1 keeps y >= y-min, 2 keeps x <= x-max and 3
      // keeps y <= y-max. A slot stays null until a vertex reaches that stage.
      TimeSpan[] firstPointForEdge = new TimeSpan[4];
      TimeSpan[] prevPointForEdge = new TimeSpan[4];

      for (int i = 0; i < inCount; i++) {
         clipAgainstEdge(clip[i], 0, bounds, outPoly, outCount, firstPointForEdge, prevPointForEdge);
      }

      // Closing must follow all vertices. It processes each stage's edge from the last vertex back
      // to the first, in order 0 to 3, so intersections made while closing one stage still pass
      // through the later ones.
      emitClipped(bounds, outPoly, outCount, firstPointForEdge, prevPointForEdge);
      for (int i = 0; i < outCount[0]; i++) {
         output[i] = new MapPoint((int) outPoly[i].startMillis, (int) outPoly[i].endMillis);
      }

      return outCount[0];
   }

   /**
    * Bounds are inclusive, so a vertex on the edge is kept; unknown directions count as inside.
    */
   protected static boolean isInside(TimeSpan v, int dir, LongBounds bounds) {
      switch (dir) {
         case 0:
            return v.startMillis >= bounds.start;
         case 1:
            return v.endMillis >= bounds.maxValue;
         case 2:
            return v.startMillis <= bounds.minValue;
         case 3:
            return v.endMillis <= bounds.end;
         default:
            return true;
      }
   }

   protected static boolean crossesEdge(TimeSpan v0, TimeSpan v1, int dir, LongBounds bounds) {
      return isInside(v0, dir, bounds) != isInside(v1, dir, bounds);
   }

   /**
    * Interpolates from v2 toward v1 along the crossed edge. Callers only reach this after
    * crossesEdge, so the two points differ in the tested coordinate and the divisor is nonzero.
    * Example for edge 0 with x-min 0: v2 (-10,0) and v1 (10,20) give (0, 0 + 10 * 20 / 20) =
    * (0,10).
    */
   protected static TimeSpan intersectEdge(TimeSpan v1, TimeSpan v2, int dir, LongBounds bounds) {
      TimeSpan v = new TimeSpan();
      switch (dir) {
         case 0:
            v.startMillis = bounds.start;
            v.endMillis = v2.endMillis + (bounds.start - v2.startMillis) * (v1.endMillis - v2.endMillis) / (v1.startMillis - v2.startMillis);
            break;
         case 1:
            v.endMillis = bounds.maxValue;
            v.startMillis = v2.startMillis + (bounds.maxValue - v2.endMillis) * (v1.startMillis - v2.startMillis) / (v1.endMillis - v2.endMillis);
            break;
         case 2:
            v.startMillis = bounds.minValue;
            v.endMillis = v2.endMillis + (bounds.minValue - v2.startMillis) * (v1.endMillis - v2.endMillis) / (v1.startMillis - v2.startMillis);
            break;
         case 3:
            v.endMillis = bounds.end;
            v.startMillis = v2.startMillis + (bounds.end - v2.endMillis) * (v1.startMillis - v2.startMillis) / (v1.endMillis - v2.endMillis);
      }
      return v;
   }

   /**
    * The first vertex seen by a stage is only remembered. Each later vertex first sends the
    * crossing point of the edge from the previous vertex, then itself if inside, to the next
    * stage, or to outPoly after stage 3.
    */
   protected static void clipAgainstEdge(TimeSpan v, int dir, LongBounds bounds, TimeSpan[] outPoly, int[] outCount, TimeSpan[] firstPointForEdge, TimeSpan[] prevPointForEdge) {
      if (firstPointForEdge[dir] == null) {
         firstPointForEdge[dir] = new TimeSpan();
         firstPointForEdge[dir].startMillis = v.startMillis;
         firstPointForEdge[dir].endMillis = v.endMillis;
      } else {
         if (crossesEdge(v, prevPointForEdge[dir], dir, bounds)) {
            TimeSpan iv = intersectEdge(v, prevPointForEdge[dir], dir, bounds);
            if (dir < 3) {
               clipAgainstEdge(iv, dir + 1, bounds, outPoly, outCount, firstPointForEdge, prevPointForEdge);
            } else {
               outPoly[outCount[0]] = iv;
               outCount[0]++;
            }
         }
      }
      prevPointForEdge[dir] = v;
      if (isInside(v, dir, bounds)) {
         if (dir < 3) {
            clipAgainstEdge(v, dir + 1, bounds, outPoly, outCount, firstPointForEdge, prevPointForEdge);
         } else {
            outPoly[outCount[0]] = v;
            outCount[0]++;
         }
      }
   }

   /**
    * If any stage never received a vertex, no part of the polygon got past the stage before it, so
    * the count is reset to 0.
    */
   protected static void emitClipped(LongBounds bounds, TimeSpan[] outPoly, int[] outCount, TimeSpan[] firstPointForEdge, TimeSpan[] prevPointForEdge) {
      for (int i = 0; i <= 3; i++) {
         if (firstPointForEdge[i] == null) {
            outCount[0] = 0;
            return;
         }
         if (crossesEdge(prevPointForEdge[i], firstPointForEdge[i], i, bounds)) {
            TimeSpan v = intersectEdge(prevPointForEdge[i], firstPointForEdge[i], i, bounds);
            if (i < 3) {
               clipAgainstEdge(v, i + 1, bounds, outPoly, outCount, firstPointForEdge, prevPointForEdge);
            } else {
               outPoly[outCount[0]] = v;
               outCount[0]++;
            }
         }
      }
   }
}
