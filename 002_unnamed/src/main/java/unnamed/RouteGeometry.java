/*
 * Geometry for placing a position on a route. MapPoint x and y act as longitude and latitude,
 * stored as integers that microdegreesToDegrees divides by 100000, and bearings are compass
 * degrees times 1000. Static helpers give unit direction vectors, bearings, spherical distances
 * and the nearest point of a polyline. An instance wraps a PositionTracker fed by updateLocation
 * and a RouteMatcher given a path by setRoute; queryStatus reads the tracker's estimate, lets the
 * matcher place it on the route and writes both into a RouteStep.
 */
package unnamed;

public class RouteGeometry {
    public static float PI = 3.1415927F;
    public static float DEG_TO_RAD = 0.017453292F;
    PositionTracker navigator;
    RouteMatcher matcher;
    TrackerSettings options;
    MapPoint cursor;


    public static boolean isNegative(int value){
        return value < 0;
    }

    public static boolean isNonNegative(int value){
        return value >= 0;
    }

    /**
     * Uses the latitude of a to correct for meridians converging.
     */
    public static int bearingBetween(MapPoint a, MapPoint b)
    {
        // Get direction
        Direction direction = directionVector(a,b);
        return bearingFromDirection(a, direction);
    }


    public static int bearingFromDirection(MapPoint a, Direction direction)
    {
        // Get heading direction (taking into the distotion of the map
        // at the lattitude)
        double kPi = 3.141592653589793;
        double latitude = microdegreesToDegrees(a.y);
        // East-west steps shrink by cos(latitude), so dx is scaled by km before the angle is
        // taken; at 60 degrees latitude km is 0.5.
        float km = (float)Math.cos(kPi * latitude / 180);
        float x = km * direction.dx;
        float y = direction.dy;
        float length = (float)Math.sqrt(x * x + y * y);

        // acos gives the angle from east in 0..180 degrees and a negative y mirrors it into
        // 180..360. A zero direction makes x / length NaN, which the final int cast turns into 0,
        // so a zero vector yields bearing 0.
        double heading = (double)180 * TrigMath.acos(x / length) / kPi;
        if (y < 0) {
            heading = (double)360 - heading;
        }

        // Convert from math angle to compass bearing
        heading = (double)450 - heading;

        // Constrain to 0 <= h < 360
        if (heading >= (double)360) {
            // 450 - heading turns a counter-clockwise angle from east into a clockwise one from
            // north: east (0) gives 450, reduced here to 90, and north (90) gives 360, reduced to
            // 0.
            heading -= (double)360;
        }

        // Convert to milli-degrees
        int value = (int)(heading * (double)1000);
        if (value >= 360000) {
            value = 359999;
        }

        return value;
    }


    public static float distanceBetween(MapPoint a, MapPoint b)
    {
        // Get spherical distance and convert to meters
        double longitude1 = microdegreesToDegrees(a.x);
        double latitude1 = microdegreesToDegrees(a.y);
        double longitude2 = microdegreesToDegrees(b.x);
        double latitude2 = microdegreesToDegrees(b.y);
        return sphericalDistance(longitude1,latitude1,longitude2,latitude2);
    }

    /**
     * Places both points on a unit sphere and takes the straight chord between them; asin(chord /
     * 2) is half the central angle, so 2 * 6371001 * d is the arc length on a sphere of radius
     * 6371001. Example: two equator points 90 degrees of longitude apart have chord √2, half-angle
     * π/4 and distance about 10007545.
     */
    public static float sphericalDistance(
            double longitude1, double latitude1,
            double longitude2, double latitude2)
    {
        // Convert geodetic coordinates to spherical
        double r1 = longitude1 * DEG_TO_RAD;
        double theta1 = latitude1 * DEG_TO_RAD;
        double r2 = longitude2 * DEG_TO_RAD;
        double theta2 = latitude2 * DEG_TO_RAD;

        // Get sin/cos of the angles
        double sinr1 = Math.sin(r1);
        double sintheta1 = Math.sin(theta1);
        double cosr1 = Math.cos(r1);
        double costheta1 = Math.cos(theta1);
        double sinr2 = Math.sin(r2);
        double sintheta2 = Math.sin(theta2);
        double cosr2 = Math.cos(r2);
        double costheta2 = Math.cos(theta2);

        // Get 3d cartesian coordinates for points on the unit sphere
        double r1x = costheta1 * cosr1;
        double r1y = costheta1 * sinr1;
        double r1z = sintheta1;
        double r2x = costheta2 * cosr2;
        double r2y = costheta2 * sinr2;
        double r2z = sintheta2;

        // Get distance between two 3d cartesian points
        double dx = r2x - r1x;
        double dy = r2y - r1y;
        double dz = r2z - r1z;
        double clordistance =
                Math.sqrt(dx * dx + dy * dy + dz * dz);

        // Get distance along great circle arc
        double d = TrigMath.asin(clordistance / 2);
        return (float)(2 * 6371001 * d);
    }


    /**
     * Divides the stored integer by 100000: 4512345 becomes 45.12345.
     */
    public static double microdegreesToDegrees(int x)
    {
        return (double)x / (double)100000;
    }

    /**
     * Unit vector in raw coordinate units, with no latitude correction.
     */
    public static Direction directionVector(
            MapPoint start, MapPoint end)
    {
        Direction x = new Direction();
        x.dx = end.x - start.x;
        x.dy = end.y - start.y;
        // Equal points give (0, 0), left unnormalised so there is no division by zero.
        if (x.dx != 0 || x.dy != 0) {
            float s =
                    1.0f
                            / (float)Math.sqrt(
                            (float)x.dx * x.dx
                                    +(float) x.dy * x.dy);
            x.dx *= s;
            x.dy *= s;
        }
        return x;
    }


    /**
     * Walks the segments using squared distances: if r lies beyond one end of a segment that end
     * is its nearest point, otherwise r is projected onto the segment's line. The PathMatch holds
     * the best segment index (-1 if none), the fraction f along it and the squared offset;
     * point_out and direction_out are written only when a segment was found. With use_heading,
     * segments whose box misses r's box widened by max_offset_m, or that run against heading, are
     * skipped. path must hold at least one point.
     */
    public static PathMatch snapToPath(
            MapPoint r, int max_offset_m,
            Direction heading,
            MapPoint[] path,
            MapPoint point_out,
            Direction direction_out,
            boolean use_heading)
    {
        // Examine each segment to find the closest point to "r"
        int nodecount = path.length;
        int i;

        MapPoint segstart;
        MapPoint segend;
        MapPoint best_r = new MapPoint();
        // Between iterations o carries the squared distance from r to the next segment's start,
        // with -1 meaning it must be recomputed; best_o starts 1e10 above the first node's
        // distance, so a segment is kept only if it comes closer than that.
        float o = squaredDistance(path[0],r);
        float best_o = 10000000000f + o;
        int best_i = -1;
        float best_f = 0;
        for (i = 0; i < nodecount - 1; ++i)
        {
            segstart = path[i];
            segend = path[i + 1];

            // Determine whether the segment is roughly incident on the
            // point 'r'
            Direction sv = directionVector(segstart,segend);
            BoundingBox sb = new BoundingBox();
            BoundingBox rb = new BoundingBox();
            sb.minLongitude = Math.min(segstart.x,segend.x);
            sb.maxLongitude = Math.max(segstart.x,segend.x);
            sb.minLatitude = Math.min(segstart.y,segend.y);
            sb.maxLatitude = Math.max(segstart.y,segend.y);
            rb.minLongitude = r.x - max_offset_m;
            rb.maxLongitude = r.x + max_offset_m;
            rb.minLatitude = r.y - max_offset_m;
            rb.maxLatitude = r.y + max_offset_m;

            if (use_heading) {
                // Bounding boxes don't intersect
                if (!rectsOverlap(sb,rb)){
                    o = -1.0f;
                    continue;
                }

                // Reject if segment is out of heading tolerance
                if (dotProduct(sv, heading) < -0.5f) {
                    // With unit vectors, a dot product below -0.5 means the segment runs more than
                    // 120 degrees away from heading. o is set to -1 because this segment's end
                    // distance was never taken.
                    o = -1.0f;
                    continue;
                }
            }

            // Distance used to compute "f"
            float d = squaredDistance(
                    segstart,
                    segend);
            // Near-zero-length segments are skipped, keeping d out of the divisions below.
            if (d < 0.0001){
                continue;
            }

            // Compute distances 'o'
            if (o < 0.0f) {
                o = squaredDistance(segstart,r);
            }

            // Test endpoints instead
            float so = o;
            float aa = squaredDistance(
                    segend,r);
            // The end distance becomes the start distance of the next segment
            o = aa;
            // By the law of cosines, so + d < aa means the angle at the start is obtuse, so no
            // interior point beats the start; the next test is the mirror case for the end.
            if (so + d < aa) {
                if (so < best_o) {
                    best_o = so;
                    best_r = segstart;
                    best_i = i;
                    best_f = 0.0f;

                }
                continue;
            }

            if (aa + d < so) {
                if (aa < best_o) {
                    best_r = segend;
                    best_i = i;
                    best_o = aa;
                    best_f = 1.0f;
                }
                continue;
            }

            // Project onto the line defined by the segment
            double px = segstart.x - segend.x;
            double py = segstart.y - segend.y;
            double pz =
                    (double)segstart.x * (double)segend.y
                            -(double) segstart.y * (double)segend.x;
            double k =
                    px * r.x
                            +py * r.y;

            // Get closest point on projective line
            MapPoint cpoint = new MapPoint();
            // Foot of the perpendicular from r, truncated to int coordinates.
            cpoint.x = (int)(
                    (k * px - py * pz)
                            / d);
            cpoint.y = (int)(
                    (k * py + px * pz)
                            / d);

            aa = squaredDistance(
                    cpoint,r);
            if (aa < best_o) {
                best_o = aa;
                best_i = i;
                // Fraction of the segment length from start to cpoint: 0 at the start, 1 at the
                // end.
                best_f = (float)Math.sqrt(squaredDistance(
                        cpoint,segstart)
                        /d);
                best_r = cpoint;
            }
        }

        // Write return values
        if (best_i >= 0) {
            point_out.copyFrom(best_r);

            Direction x = directionVector(path[best_i],
                    path[best_i + 1]);
            direction_out.dx = x.dx;
            direction_out.dy = x.dy;
        }

        PathMatch return_value = new PathMatch();
        return_value.index = best_i;
        return_value.scale = best_f;
        return_value.offset = best_o;

        return return_value;
    }


    public static float dotProduct(Direction vect_A, Direction vect_B)
    {
        float product = 0;
        product = vect_A.dx * vect_B.dx +
                vect_A.dy * vect_B.dy;
        return product;
    }

    // Returns true if the two boxes overlap.
    public static boolean rectsOverlap(BoundingBox one, BoundingBox other){
        // Latitude ranges and longitude ranges are intersected separately; boxes that only touch
        // at an edge count as overlapping.
        int minx = Math.max(one.minLatitude, other.minLatitude);
        int miny = Math.max(one.minLongitude, other.minLongitude);
        int maxx = Math.min(one.maxLatitude, other.maxLatitude);
        int maxy = Math.min(one.maxLongitude, other.maxLongitude);

        return (minx  <= maxx && miny <= maxy);
    }


    public static float squaredDistance(MapPoint a, MapPoint b)
    {
        // The squares are taken in float, so large coordinate gaps do not overflow int
        // multiplication.
        float dx = a.x - b.x;
        float dy = a.y - b.y;
        return dx * dx + dy * dy;
    }

    /**
     * Inverse of bearingFromDirection: bearing 90000 gives angle 360, so dx = 1 / km and dy is
     * about 0, normalising to east (1, 0). Dividing dx by km stretches the east component by 1 /
     * cos(latitude) before normalising.
     */
    public static Direction vectorFromBearing(
            MapPoint r, int bearing)
    {
        // Get direction and adjust for Mercator
        double kPi = 3.141592653589793;
        double latitude = microdegreesToDegrees(r.y);
        float km = (float)Math.cos(kPi * latitude / 180f);

        // Convert the compass bearing in milli-degrees to a math angle
        float angle = (float)450f - ((float)bearing / 1000.0f);


        Direction x = new Direction();
        x.dx = (float)Math.cos(kPi * angle / 180.0f) / km;
        x.dy = (float)Math.sin(kPi * angle / 180.0f);

        // Normalize x
        float s = (float)Math.sqrt(x.dx * x.dx + x.dy * x.dy);
        x.dx /= s;
        x.dy /= s;

        return x;
    }


    public RouteGeometry() {
        this.options = new TrackerSettings();
        this.navigator = new PositionTracker();
        this.matcher = new RouteMatcher();
        this.cursor = new MapPoint();

        // These fixed values are written before the settings go to the tracker through setSource.
        options.y = 1;
        options.x = 50;
        options.red = 5;
        options.z = 50;
        options.green = 60;
        options.blue = 10;
        options.alpha = 0;

        this.navigator.setSource(this.options);
        cursor.y = cursor.x = 0;
    }

    public int updateLocation(
            int x, int y, int a, int b, int c, long d, float e){
        // Arguments are forwarded in a different order: c goes third, ahead of a and b. The result
        // is always 0.
        navigator.addSample(x,y,c,a,b,d,e);
        return 0;
    }

    public int queryStatus(int level, RouteStep step){
        // Levels 1 and above return -4 and leave step untouched; otherwise the result is 0.
        if (level >= 1) {
            return -4;
        }

        // Retrieve the estimated position and attitude
        GpsFix estimate = new GpsFix();
        navigator.fillEstimate(estimate);

        // The raw estimate fills step first, so these values remain when matcher.track returns a
        // negative result.
        step.flags = 0;
        step.speed = 0;
        step.startIndex = estimate.heading;
        step.start.x = estimate.longitude;
        step.start.y = estimate.latitude;
        step.valid = false;
        step.end.x = estimate.longitude;
        step.end.y = estimate.latitude;
        step.type = 0;
        step.level = 0;
        step.count = 0;
        step.endIndex = estimate.heading;
        step.startTime = estimate.speed;

        TrackState ts = new TrackState();
        if (isNonNegative(matcher.track(estimate, ts))) {
            step.type = ts.onRoute;
            step.level = ts.onRoute;
            // valid is true exactly when the matcher reports onRoute 0; the end point and end
            // bearing switch to the snapped ones only when onRoute is not 0.
            step.valid = step.level == 0;
            step.mode = ts.confidence;
            step.flags = ts.index;
            step.speed = ts.scale;
            step.startTime = ts.speed;
            if (ts.onRoute != 0) {
                step.end = ts.snapPoint;
                step.endIndex = ts.bearing;
            }
        }

        // If state time is out of bounds, use 0
        if (step.startTime == 2147483647){
            // Integer.MAX_VALUE from either source is replaced by 0.
            step.startTime = 0;
        }

        if (step.endIndex == 2147483647){
            step.endIndex = 0;
        }

        return 0;
    }

    public int setRoute(MapPoint[] points){
        matcher.setRoute(points);
        return 0;
    }
}
