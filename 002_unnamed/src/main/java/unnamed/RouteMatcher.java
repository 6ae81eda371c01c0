/*
 * track snaps each GPS fix onto the route given to setRoute, fills the caller's TrackState and
 * copies it into lastState for the next call. Two counters carry across calls. lostCount counts
 * consecutive poor matches and puts the fix off route once it passes six. stableCount counts
 * consecutive off-route fixes and sets confidence. setRoute resets both counters and the
 * remembered state.
 */
package unnamed;

/// Matches a GPS fix to the route: the nearest point on the route's polyline, its bearing, and whether the
/// fix is on the route at all.
class RouteMatcher {

    GpsFix frame;
    int stableCount;
    int lostCount;
    TrackState lastState;
    MapPoint[] routePoints;


    /**
     * Returns -5 with no state change when no route is set or the route is empty, and 0 otherwise.
     */
    public int track(final GpsFix frame, final TrackState current) {
        if (routePoints == null || routePoints.length == 0) {
            return -5; // 没有可匹配的路线点
        }

        this.frame = frame;
        Direction pdir = new Direction(0, 0);
        MapPoint pp = new MapPoint(0, 0);
        MapPoint origin = new MapPoint();
        origin.x = frame.longitude;
        origin.y = frame.latitude;
        Direction dir = RouteGeometry.vectorFromBearing(origin, frame.heading);
        PathMatch match = RouteGeometry.snapToPath(origin, 60, dir, routePoints, pp, pdir, true);
        if(match.offset > 900f*1f) {
            // 近距离没有匹配上，扩大搜索范围
            match = RouteGeometry.snapToPath(origin, 200, dir, routePoints, pp, pdir, false);
        }
        float bestOffset = match.offset;
        int bestSnapIndex = match.index;
        float bestSnapScale = match.scale;
        int bestBearing = RouteGeometry.bearingFromDirection(pp, pdir);
        current.onRoute = 1;
        int snapping = 0;
        int precision;
        // Precision is 60 at speeds up to 1000; above that it is the horizontal accuracy, but
        // never below 45. Offsets are compared against its square: speed 1500 with accuracy 80
        // gives precision 80 and a limit of 6400.
        if (frame.speed <= 1000) {
            precision = 60;
        } else {
            if (frame.horizontalAccuracy < 45f) {
                precision = 45;
            } else {
                precision = (int)frame.horizontalAccuracy;
            }
        }
        if(bestSnapIndex<0) { // 没有匹配到路线段
            if(lastState.onRoute != 0) { // 沿用上一次的匹配结果
                pp = lastState.snapPoint;
                bestBearing = lastState.bearing;
                bestSnapIndex = lastState.index;
                bestSnapScale = lastState.scale;
            }else {
                pp.x = frame.longitude;
                pp.y = frame.latitude;
                bestBearing = frame.heading;
                current.onRoute = 0;
            }
            lostCount++;
        } else if(bestOffset> precision*precision) { // 偏离超出精度范围
            lostCount++;
        } else if(frame.speed > 200 && bestOffset > 225f && RouteGeometry.dotProduct(pdir, dir)<0.8f) { // 方向与路线偏差过大
            lostCount++;
        } else {
            lostCount = 0;
        }

        // One good match resets lostCount, so only seven poor matches in a row put the fix off
        // route.
        if(lostCount> 6) {
            current.onRoute = 0;
        }

        if(current.onRoute==0) {
            stableCount++;
            // The raw fix is reported, while index and scale keep the values from the last
            // on-route fix.
            current.snapPoint.x = frame.longitude;
            current.snapPoint.y = frame.latitude;
            current.bearing = frame.heading;
            current.index = lastState.index;
            current.scale = lastState.scale;
        }else {
            stableCount = 0;
            current.snapPoint = pp;
            current.bearing = bestBearing;
            current.index = bestSnapIndex;
            current.scale = bestSnapScale;
        }

        // Confidence stays 0 until there have been more than three consecutive off-route fixes.
        // After that it is 2 when the latest offset exceeds 8100 and 1 otherwise.
        if(stableCount> 3) {
            if(bestOffset > 8100f) {
                current.confidence = 2;
            }else {
                current.confidence = 1;
            }
        }else {
            current.confidence = 0;
        }

        current.speed = frame.speed;

        lastState.copyFrom(current);

        AppState.lostCount = lostCount;
        AppState.stableCount = stableCount;

        return 0;
    }

    public void setRoute (final MapPoint[] points) {
        lastState = new TrackState();
        routePoints = points;
        stableCount = 0;
        lostCount = 0;
    }

}
