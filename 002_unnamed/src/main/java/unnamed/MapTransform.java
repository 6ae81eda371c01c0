/*
 * Converts between map coordinates (MapPoint) and screen coordinates (IntPoint) with a cached 2D
 * affine matrix. When tilt is positive, a ProjectionMapper perspective step is added after the
 * matrix. setup copies the source and destination rectangles and the screen centre, brings the
 * rotation into 0..359, configures the perspective mapper and calls computeMatrix, which stores
 * the matrix entries, offsets and inverse determinant in fields. transformPoint and transformAll
 * go from map to screen (matrix, then mapBackward); transform goes from screen to map (mapForward,
 * then the inverted matrix). The cached values start at zero, so setup must run before any
 * mapping.
 */
package unnamed;

public class MapTransform
{
    /**
     * Cached matrix in row-vector form: screen x = x*m00 + y*m10 + offsetX and screen y = x*m01 +
     * y*m11 + offsetY.
     */
    private double m00 = 0.0D, m01 = 0.0D, m10 = 0.0D, m11 = 0.0D;
    private double offsetX = 0.0D, offsetY = 0.0D;
    /**
     * Reciprocal of the determinant, used by inverseMap. A zero scale makes the determinant 0, and
     * in Java's double arithmetic this becomes infinity.
     */
    private double invDet = 0.0D;
    private Bounds3 srcRect;
    private Bounds3 dstRect;
    private int rotation = 0;
    private int tilt = 0;
    private IntPoint center;
    ProjectionMapper perspective;

    public MapTransform()
    {
        srcRect = new Bounds3();
        dstRect = new Bounds3();
        center = new IntPoint();
        perspective = new ProjectionMapper();
    }

    public void setup(Bounds3 src, Bounds3 dst, IntPoint origin, int angle, int tiltValue)
    {
        srcRect.minX = src.minX;
        srcRect.minY = src.minY;
        srcRect.maxX = src.maxX;
        srcRect.maxY = src.maxY;
        dstRect.minX = dst.minX;
        dstRect.minY = dst.minY;
        dstRect.maxX = dst.maxX;
        dstRect.maxY = dst.maxY;
        rotation = angle;
        tilt = tiltValue;
        center.x = origin.x;
        center.y = origin.y;

        // Normalises the angle, for example -90 becomes 270 and 725 becomes 5.
        while(rotation < 0)
        {
            rotation += 360;
        }

        while(rotation >= 360)
        {
            rotation -= 360;
        }

        // The perspective mapper is set up only for a positive tilt and maps the destination
        // rectangle onto itself.
        if(tiltValue > 0)
        {
            perspective.setMapping(dstRect, dstRect, rotation, tilt);
        }
        computeMatrix(srcRect, dstRect);

    }

    /**
     * Same normalisation as setup, then rebuilds the matrix from the stored rectangles and centre.
     */
    public void setRotation(int angle)
    {
        while(angle < 0)
        {
            angle += 360;
        }

        while(angle >= 360)
        {
            angle -= 360;
        }

        rotation = angle;
        computeMatrix(srcRect, dstRect);
    }

    /**
     * Only stores the value. The matrix, whose pivot depends on tilt, and the perspective mapping
     * are rebuilt only by setup; setRotation rebuilds only the matrix.
     */
    public void setTilt(int tiltValue)
    {
        tilt = tiltValue;
    }

    public int getTilt()
    {
        return tilt;
    }

    /**
     * Composes two affine maps so that the result applies first and then second, with x' =
     * x*scaleX + y*shearX + translateX and y' = x*shearY + y*scaleY + translateY.
     */
    AffineMatrix multiply(AffineMatrix first, AffineMatrix second)
    {
        AffineMatrix result = new AffineMatrix();
        result.shearY = first.scaleX * second.shearY + first.shearY * second.scaleY;
        result.scaleY = first.shearX * second.shearY + first.scaleY * second.scaleY;
        result.translateY = first.translateX * second.shearY + first.translateY * second.scaleY + second.translateY;
        result.scaleX = first.scaleX * second.scaleX + first.shearY * second.shearX;
        result.shearX = first.shearX * second.scaleX + first.scaleY * second.shearX;
        result.translateX = first.translateX * second.scaleX + first.translateY * second.shearX + second.translateX;
        return result;
    }

    /**
     * Follows the matrix with a rotation by angle degrees (x' = x cos - y sin, y' = x sin + y
     * cos). The translation is rotated too, so the pivot is the origin.
     */
    AffineMatrix rotate(AffineMatrix matrix, int angle)
    {
        AffineMatrix result = new AffineMatrix();
        double cos = Math.cos(angle * Math.PI / 180.0D);
        double sin = Math.sin(angle * Math.PI / 180.0D);
        result.shearY = matrix.scaleX * sin + matrix.shearY * cos;
        result.scaleY = matrix.shearX * sin + matrix.scaleY * cos;
        result.translateY = matrix.translateX * sin + matrix.translateY * cos;
        result.scaleX = matrix.scaleX * cos - matrix.shearY * sin;
        result.shearX = matrix.shearX * cos - matrix.scaleY * sin;
        result.translateX = matrix.translateX * cos - matrix.translateY * sin;
        return result;
    }

    /* Builds the map-to-screen matrix: scale around the source centre, then rotate around the screen centre. */
    boolean computeMatrix(Bounds3 src, Bounds3 dst)
    {
        double sx;
        // A source with zero width or height gets scale 0 rather than a division by zero.
        if(src.maxX - src.minX == 0)
        {
            sx = 0.0D;
        }
        else
        {
            // For example, a source 0..1000 wide shown on 0..200 pixels gives sx = 0.2.
            sx = (double)(dst.maxX - dst.minX) / (double)(src.maxX - src.minX);
        }

        double sy;
        if(src.maxY - src.minY == 0)
        {
            sy = 0.0D;
        }
        else
        {
            sy = (double)(dst.maxY - dst.minY) / (double)(src.maxY - src.minY);
        }

        AffineMatrix toOrigin = new AffineMatrix();
        AffineMatrix scale = new AffineMatrix();
        AffineMatrix toCenter = new AffineMatrix();
        toOrigin.scaleX = 1.0D;
        toOrigin.shearY = 0.0D;
        toOrigin.shearX = 0.0D;
        toOrigin.scaleY = 1.0D;
        // The division is done in integers before the cast, so the midpoint of 0..5 gives -5/2 =
        // -2, not -2.5.
        toOrigin.translateX = (double)(-(src.minX + src.maxX) / 2);
        toOrigin.translateY = (double)(-(src.minY + src.maxY) / 2);
        scale.scaleX = sx;
        scale.shearY = 0.0D;
        scale.shearX = 0.0D;
        scale.scaleY = sy;
        scale.translateX = 0.0D;
        scale.translateY = 0.0D;
        toCenter.scaleX = 1.0D;
        toCenter.shearY = 0.0D;
        toCenter.shearX = 0.0D;
        toCenter.scaleY = 1.0D;
        toCenter.translateX = (double)center.x;
        toCenter.translateY = (double)center.y;
        // Moves the source centre to the origin, scales it, then places it on the screen centre.
        AffineMatrix matrix = multiply(multiply(toOrigin, scale), toCenter);
        double cx = (double)center.x;
        double cy = (double)center.y;
        AffineMatrix back = new AffineMatrix();
        AffineMatrix shift = new AffineMatrix();
        shift.scaleX = 1.0D;
        shift.shearY = 0.0D;
        shift.shearX = 0.0D;
        shift.scaleY = 1.0D;
        back.scaleX = 1.0D;
        back.shearY = 0.0D;
        back.shearX = 0.0D;
        back.scaleY = 1.0D;
        shift.translateX = -cx;
        shift.translateY = -cy;
        if(tilt > 0)
        {
            // With tilt, the pivot that rotation returns to is the perspective image of the
            // centre, not the centre itself.
            IntPoint point = new IntPoint(center.x, center.y);
            perspective.mapForward(point, point);
            back.translateX = (double)point.x;
            back.translateY = (double)point.y;
        }
        else
        {
            back.translateX = (double)center.x;
            back.translateY = (double)center.y;
        }

        // Shifts the screen centre to the origin, rotates by the negated angle and shifts back, so
        // the map turns about the centre.
        matrix = multiply(rotate(multiply(matrix, shift), -rotation), back);
        m00 = matrix.scaleX;
        m01 = matrix.shearY;
        m10 = matrix.shearX;
        m11 = matrix.scaleY;
        offsetX = matrix.translateX;
        offsetY = matrix.translateY;
        invDet = 1.0D / (matrix.scaleX * matrix.scaleY - matrix.shearY * matrix.shearX);
        return true;
    }

    boolean inverseMap(IntPoint src, IntPoint dst)
    {
        // Inverts the cached matrix with the adjugate times invDet; the casts below truncate
        // toward zero.
        double dx = ((double)src.x - offsetX) * invDet;
        double dy = ((double)src.y - offsetY) * invDet;
        dst.x = (int)(dx * m11 - dy * m10);
        dst.y = (int)(dy * m00 - dx * m01);
        return true;
    }

    boolean forwardMap(IntPoint src, IntPoint dst)
    {
        int x = src.x;
        int y = src.y;
        // The cast truncates: 12.9 becomes 12 and -0.5 becomes 0.
        dst.x = (int)((double)x * m00 + (double)y * m10 + offsetX);
        dst.y = (int)((double)x * m01 + (double)y * m11 + offsetY);
        return true;
    }

    /**
     * Screen to map. The intermediate results are written into p, so the caller's point is
     * changed.
     */
    public void transform(IntPoint p, MapPoint mp)
    {
        if (tilt > 0)
        {
          perspective.mapForward(p, p);
        }

        inverseMap(p, p);
        mp.x = p.x;
        mp.y = p.y;
    }

    /**
     * Map to screen: matrix, then mapBackward when tilted. A new scratch IntPoint is allocated on
     * each call.
     */
    public void transformPoint(MapPoint mp, IntPoint ip)
    {
        IntPoint point = new IntPoint();

        point.x = mp.x;
        point.y = mp.y;
        forwardMap(point, ip);
        if (tilt > 0) {
            perspective.mapBackward(ip, ip);
        }
    }

    /**
     * Batch form of transformPoint that reuses one scratch point. ips must already hold count
     * allocated points.
     */
    public void transformAll(MapPoint[] mps, int count, IntPoint[] ips)
    {
      IntPoint point = new IntPoint();
      for (int i = 0; i < count; i++) {
          point.x = mps[i].x;
          point.y = mps[i].y;
        forwardMap(point, ips[i]);
        if (tilt > 0) {
          perspective.mapBackward(ips[i], ips[i]);
        }
      }
    }

    /**
     * Applies the matrix only; call applyTilt afterwards for the perspective step.
     */
    public void mapPoint(MapPoint mp, IntPoint ip)
    {
        IntPoint point
                = new IntPoint();

        point.x = mp.x;
        point.y = mp.y;
        forwardMap(point, ip);
    }

    public void applyTilt(IntPoint ip) {
        if (tilt > 0) {
            perspective.mapBackward(ip, ip);
        }
    }
}
