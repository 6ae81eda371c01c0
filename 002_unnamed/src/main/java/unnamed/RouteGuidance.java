/*
 * Turns a stream of position updates into turn-by-turn voice and display output for a route held
 * as MapData. A state machine in `state` decides how onLocationUpdate, onTimer, onRouteChanged and
 * the resume and pause entry points react. `state` is 0 at construction and later changes through
 * setLoadingView, with values 0 to 4. Several handlers switch state and then call themselves
 * again, so the new state handles the same event. While guiding, setTransitions projects the
 * position along the route's points, picks the current sign, zone and segment, and fills the
 * shared placeInfo that is pushed to the voice after each update. updateNextManeuver and
 * announceSegment build spoken distance phrases from zone name templates through distanceToWords
 * and the stepWords table.
 */
package unnamed;

public class RouteGuidance {

    /**
     * Set when a remaining shape is sent, or when a status-2 update arrives in state 3. While it
     * is set, state-3 updates have their status forced to 1. setRoute, clearRoute and reset clear
     * it.
     */
    boolean rerouting = false;
    Session session;
    VoiceOutput voice;
    /**
     * Shared display record. setTransitions and the reset methods fill it, and onLocationUpdate
     * pushes it to the voice after every update. w, x and h carry segment distances and flags;
     * title and subtitle carry the sign and segment names.
     */
    PlaceInfo placeInfo = new PlaceInfo();
    /**
     * Latest update passed to onLocationUpdate; refresh reuses it to send the remaining shape.
     */
    LocationUpdate prevLocation;
    /**
     * Current indices into route.zones, route.segments and route.signs; -1 means none chosen yet,
     * and the zone and segment searches resume from a positive value.
     */
    int zoneIndex;
    int segmentIndex;
    int signIndex;
    /**
     * Route being followed; null when there is none, which is what isComplete reports.
     */
    MapData route;
    /**
     * Previous route, kept when the current one is cleared or replaced; sendRemainingShape reads
     * its nodes. After setRoute with a non-null route it holds that same new route.
     */
    MapData lastRoute;
    Object lock = new Object();
    /**
     * Interval queued by beginNavigation, where zero means nothing is queued. The next qualifying
     * state-2 update passes it to voice.setInterval and zeroes it; otherwise defaultInterval is
     * used.
     */
    private int pendingInterval = 0;
    private int defaultInterval = 3473;
    /**
     * When true, leaving guidance in state 1 or 3 skips voice.stopGuidance. startNavigation sets
     * it before leaving guidance; onTimer, prepareGuidance and the state-0 branch of leaveGuidance
     * clear it.
     */
    boolean avoid;
    /**
     * State machine value from 0 to 4; every handler below switches on it.
     */
    int state;
    /**
     * Recomputed from each fix; canNavigate needs it true before guidance can start, and resume
     * forces it on.
     */
    boolean highSpeed;
    /**
     * True while the reroute warning is active. It stops the warning from repeating, and it is
     * cleared when the position is back on route or the shape is cleared.
     */
    boolean nav = false;
    /**
     * Updates since the last warning. Starting at 4 lets a warning fire on the very first update,
     * because the checks require a count above 3.
     */
    private int updateCount = 4;
    /**
     * Look-ahead position along route.points from the last setTransitions; isNearDestination and
     * updateNextManeuver measure from it.
     */
    SortKey position;
    /**
     * Counts on-route updates that are past the route start, and reaching exactly 2 announces the
     * next maneuver. A zone change sets it to 4, so that trigger stays off until something resets
     * it to 0.
     */
    private int passCount = 0;

    // indexed by character code minus wordOffset
    String[] stepWords = new String[35];
    /**
     * '-' is the lowest character used, so it maps to index 0, '.' to 1, '0' to 3 and '9' to 12.
     */
    int wordOffset = '-';

    /**
     * The voice output is built on the same session. The word table is filled here so that
     * distanceToWords can read it on the first announcement.
     */
    public RouteGuidance(Session session_inst) {
        this.session = session_inst;
        this.voice = new VoiceOutput(this.session);
        this.state = 0;
        initWordTable();
    }

    /**
     * Clears only the rerouting and warning flags; state, route and indices are left as they are.
     */
    public void reset() {
        this.rerouting = false;
        this.nav = false;
    }

    /**
     * A non-null route first goes through clearRoute, which moves the old route to lastRoute and
     * clears the shape; lastRoute is then overwritten with the new route. A null route leaves
     * lastRoute and the shape unchanged.
     */
    private void setRoute(MapData route) {
        this.rerouting = false;
        if (route != null) {
            clearRoute();
            this.lastRoute = route;
        }
        this.route = route;
    }

    private void clearRoute() {
        this.rerouting = false;
        if (this.route != null) {
            this.lastRoute = this.route;
        }
        clearShape();
        this.route = null;
    }

    /**
     * Queues an interval only when none is pending. For example, a w of 25 gives (25 + 10) * 100 =
     * 3500, which a later state-2 update passes to voice.setInterval.
     */
    public void beginNavigation() {
        if (this.pendingInterval == 0) {
            this.pendingInterval = (this.placeInfo.w + 10) * 100;
            this.session.pollTimer.wakeWaiters();
        }
    }

    /**
     * Handles one position update. It records the update, copies endIndex / 1000 and startTime
     * into placeInfo and refreshes highSpeed from fixes, then acts by state. Only type-2 updates
     * (hasFix) drive states 0 and 1, while state 2 acts on updates without a fix. placeInfo is
     * sent to the voice after the switch in every state.
     */
    public void onLocationUpdate(LocationUpdate location_inst) {
        this.updateCount++;
        this.prevLocation = location_inst;
        this.placeInfo.count = location_inst.location.endIndex / 1000;
        this.placeInfo.flags = location_inst.location.startTime;
        updateFastMode(location_inst);
        switch (this.state) {
            case 0:
                // With a fix and either no route or no reroute need, the indices reset. Once
                // canNavigate holds, setNavigating moves to state 1 and the same update is run
                // again so state 1 processes it; that second run increments updateCount again.
                if (hasFix(location_inst) && (!needsReroute(location_inst) || this.route == null)) {
                    resetIndices(location_inst);
                    if (canNavigate()) {
                        setNavigating();
                        onLocationUpdate(location_inst);
                    }
                }
                break;
            case 3:
                // Indices are dropped on every state-3 update. While rerouting, the status is
                // forced to 1 so the status-2 branch below cannot fire again. A status-2 update
                // with more than 3 updates since the last warning starts rerouting and warns.
                resetIndices(location_inst);
                if (this.rerouting) {
                    location_inst.status = 1;
                }
                if (location_inst.status == 2 && this.updateCount > 3) {
                    this.rerouting = true;
                    this.updateCount = 0;
                    this.voice.warn(location_inst.status);
                }
            // State 3 has no break, so state-3 updates continue into this case as well.
            case 1:
                if (hasFix(location_inst)) {
                    // A reroute need warns at most once, because nav blocks repeats and
                    // updateCount spaces the warnings, and moves to state 3. Otherwise the state
                    // is set back to 1.
                    if (needsReroute(location_inst)) {
                        if (!this.nav && this.updateCount > 3) {
                            this.passCount = 0;
                            this.updateCount = 0;
                            this.voice.warn(location_inst.status);
                        }
                        this.nav = true;
                        setLoadingView(3);
                    } else {
                        setLoadingView(1);
                        // On route, any active warning is cleared and position and indices are
                        // recomputed. Near the end, guidance is left for state 0. Otherwise, once
                        // the look-ahead position is past the route start (beyond index 0, or more
                        // than 0.1 into segment 0), the second such update announces the next
                        // maneuver.
                        if (isOnRoute(location_inst)) {
                            if (this.nav) {
                                this.nav = false;
                                this.voice.clearWarning();
                            }
                            setTransitions(location_inst);
                            if (isNearDestination()) {
                                leaveGuidance();
                            } else if (this.position.sortIndex > 0 || this.position.sortIndex == 0 && this.position.sortWeight > 0.1) {
                                this.passCount++;
                                if (this.passCount == 2) {
                                    updateNextManeuver();
                                }
                            }
                        } else {
                            // Off route, the indices are dropped, so the next on-route update
                            // searches zones and segments from the start.
                            this.voice.setPlace(null);
                            resetIndices(location_inst);
                        }
                    }
                }
                break;
            case 2:
                // In state 2 an update with a fix is ignored, and a timestamp of -1 stops
                // tracking. Any other update without a reroute need sets the voice interval, using
                // a queued interval once and defaultInterval after that. Position and indices are
                // updated only when the update is on route.
                if (hasFix(location_inst)) {
                    ;
                } else if (-1 == location_inst.timestamp) {
                    stopNavigation();
                } else if (!needsReroute(location_inst)) {
                    if (isOnRoute(location_inst)) {
                        setTransitions(location_inst);
                        if (this.pendingInterval > 0) {
                            this.voice.setInterval(this.pendingInterval);
                            this.pendingInterval = 0;
                        } else {
                            this.voice.setInterval(this.defaultInterval);
                        }
                    } else if (this.pendingInterval > 0) {
                        this.voice.setInterval(this.pendingInterval);
                        this.pendingInterval = 0;
                    } else {
                        this.voice.setInterval(this.defaultInterval);
                    }
                }
                break;
            // Any other state, including 4, only drops the indices.
            default:
                resetIndices(location_inst);
                break;
        }

        this.voice.setPlace(this.placeInfo);
    }

    /**
     * Tears down whatever is active and ends in clearRoute. States 1 and 3 leave guidance and
     * state 2 stops tracking; each of these moves to state 0, and the recursive call then runs the
     * state-0 branch. In state 4 nothing happens.
     */
    public void onTimer() {
        switch (this.state) {
            case 0:
                clearRoute();
                break;
            case 1:
            case 3:
                // Clearing avoid makes leaveGuidance also stop voice guidance.
                this.avoid = false;
                leaveGuidance();
                this.onTimer();
                break;
            case 2:
                stopNavigation();
                this.onTimer();
                break;
        }
    }

    /**
     * What happens beyond storing the route depends on state. State 0 only stores it. State 3
     * restarts guidance on the new route and returns to state 1, or drops to state 0 when the
     * route is null. State 4 resets the overlay metrics and moves to tracking state 2. States 1
     * and 2 ignore the call and keep the old route.
     */
    public void onRouteChanged(MapData route) {
        switch (this.state) {
            case 0:
                setRoute(route);
                break;
            case 3:
                setRoute(route);
                if (route == null) {
                    setLoadingView(0);
                    break;
                }
                prepareGuidance();
                if (this.voice != null) {
                    this.voice.startGuidance();
                }
                setLoadingView(1);
                break;
            case 4:
                setRoute(route);
                setStepOverlayMetrics();
                setLoadingView(2);
                break;
        }

    }

    /**
     * From state 0 with a route, starts tracking (state 2) with the default voice interval and
     * fresh overlay metrics. From states 1 and 3 it first leaves guidance with avoid set, which
     * skips voice.stopGuidance, and then retries from state 0. States 2 and 4 are unchanged.
     */
    private void startNavigation() {
        switch (this.state) {
            case 0:
                if (hasRoute()) {
                    this.voice.setInterval(this.defaultInterval);
                    setStepOverlayMetrics();
                    this.voice.startTracking();
                    setLoadingView(2);
                }
                break;
            case 1:
            case 3:
                this.avoid = true;
                leaveGuidance();
                this.startNavigation();
                break;
        }
    }

    /**
     * Resets placeInfo to the route start: the first segment's flags and offset (zeros for an
     * empty segment list), the header count and total, no texts, and every index at -1. It then
     * pushes placeInfo to the voice and drops any queued interval. It needs a non-null route.
     */
    private void setStepOverlayMetrics() {
        this.pendingInterval = 0;
        if (this.route.segments.length > 0) {
            this.placeInfo.h = this.route.segments[0].flags;

            this.placeInfo.w = this.route.segments[0].offset;
        } else {
            this.placeInfo.h = 0;
            this.placeInfo.w = 0;
        }

        this.placeInfo.x = this.route.header.count;
        this.placeInfo.y = this.route.header.total;
        this.placeInfo.title = null;
        this.placeInfo.subtitle = null;
        this.placeInfo.colorIndex = 0;
        this.placeInfo.count = 0;
        this.placeInfo.flags = 0;
        this.signIndex = -1;
        this.zoneIndex = -1;
        this.segmentIndex = -1;
        this.voice.setPlace(this.placeInfo);
    }

    private boolean hasRoute() {
        return this.route != null;
    }

    /**
     * State 2 clears the displayed place and shape, stops tracking, and returns to state 0 with
     * the indices cleared. State 4 only returns to state 0, and the other states are unaffected.
     */
    private void stopNavigation() {
        switch (this.state) {
            case 2:
                clearDisplay();
                this.voice.stopTracking();
                setLoadingView(0);
                this.zoneIndex = -1;
                this.segmentIndex = -1;
                this.signIndex = -1;
                break;
            case 4:
                setLoadingView(0);
        }
    }

    private void clearDisplay() {
        this.voice.setPlace(null);
        this.voice.setShape(null);
    }

    /**
     * Leaves guidance for state 0; in state 1 it also clears the shape. States 1 and 3 stop voice
     * guidance unless avoid is set. In state 0 a set avoid flag is consumed here and voice
     * guidance is stopped.
     */
    private void leaveGuidance() {
        switch (this.state) {
            case 0:
                if (this.avoid) {
                    this.avoid = false;
                    this.voice.stopGuidance();
                }
                break;
            case 1:
                clearShape();
                setLoadingView(0);
                if (!this.avoid) {
                    this.voice.stopGuidance();
                }
                break;
            case 3:
                setLoadingView(0);
                if (!this.avoid) {
                    this.voice.stopGuidance();
                }
                break;
        }
    }

    /**
     * True once zoneIndex has reached the last zone and the route distance from position to the
     * end of the points is below the 15 or 30 threshold. It needs position to have been set by
     * setTransitions.
     */
    private boolean isNearDestination() {
        boolean distance_check = this.zoneIndex >= this.route.zones.length - 1 && (distanceAlong(this.route.points, this.position.sortIndex, this.position.sortWeight, this.route.points.length - 2, 1.0F) < 15.0F || distanceAlong(this.route.points, this.position.sortIndex, this.position.sortWeight, this.route.points.length - 1, 1.0F) < 30.0F);
        return distance_check;
    }

    /**
     * Interpolates linearly from the node at sortIndex to the next node by sortWeight, truncating
     * to int. For start (0,0), end (100,50) and weight 0.3 it gives (30,15). An index at or past
     * the last node yields a copy of the last node.
     */
    private MapPoint getLatLon(MapPoint[] nodes, SortKey position) {
        MapPoint result = new MapPoint();
        if (position.sortIndex >= nodes.length - 1) {
            result.copyFrom(nodes[nodes.length - 1]);
        } else {
            MapPoint start = nodes[position.sortIndex];
            MapPoint end = nodes[position.sortIndex + 1];
            result.y = (int) (start.y + (end.y - start.y) * position.sortWeight);
            result.x = (int) (start.x + (end.x - start.x) * position.sortWeight);
        }

        return result;
    }


    /**
     * Grows a box from latlon so that it covers the interpolated point at `to`. It also covers
     * every node after `from`'s index up to `to`'s index, which is the stretch of route ahead.
     */
    private BoundingBox buildArea(MapPoint[] nodes, MapPoint latlon, SortKey from, SortKey to) {
        BoundingBox geo_area = new BoundingBox();
        geo_area.setToPoint(latlon);
        geo_area.expandTo(this.getLatLon(nodes, to));
        for (int i = from.sortIndex + 1; i <= to.sortIndex; ++i) {
            geo_area.expandTo(nodes[i]);
        }

        return geo_area;
    }

    /**
     * Projects the current update onto the route, using the location's flags and speed as the
     * route point index and fraction. From there it looks ahead a short distance to get position,
     * and 2000 units to get the area sent to the voice. It then picks the sign containing the
     * index, the last zone not ahead of the look-ahead position, and the last segment not ahead of
     * the current position. Finally it fills placeInfo from that segment.
     */
    private void setTransitions(LocationUpdate location_inst) {
        int meters = location_inst.location.flags;
        float delta = location_inst.location.speed;
        // The short look-ahead grows with startTime below 7000, so a startTime of 2000 gives 2000
        // * 3 / 100 + 10 = 70. From 7000 upward it is fixed at 100.
        int step_advance = location_inst.location.startTime < 7000 ? location_inst.location.startTime * 3 / 100 + 10 : 100;
        SortKey position_1s = advance(this.route.points, step_advance, meters, delta);
        SortKey position_2m = advance(this.route.points, 2000, meters, delta);
        BoundingBox geo_area = this.buildArea(this.route.points, location_inst.location.end, position_1s, position_2m);
        this.voice.setArea(geo_area);
        this.position = position_1s;
        int step_index = position_1s.sortIndex;
        float step_ratio = position_1s.sortWeight;

        int new_zone;
        int new_step;
        int nz_adv;
        int ns_adv;
        // A sign matches when the point index lies in [width, height), and the first match wins.
        // With no match, signIndex and the title keep their previous values, except that an index
        // before the first sign's width falls back to sign 0.
        for (new_zone = 0; new_zone < this.route.signs.length; ++new_zone) {
            if (meters >= this.route.signs[new_zone].width && meters < this.route.signs[new_zone].height) {
                this.signIndex = new_zone;
                this.placeInfo.title = this.route.signs[new_zone].title;
                break;
            }
        }

        if (this.route.signs.length >= 1 && meters < this.route.signs[0].width) {
            this.signIndex = 0;
            this.placeInfo.title = this.route.signs[0].title;
        }

        // The zone search resumes at the current zone when that index is positive. It stops at the
        // first zone whose key lies ahead of the look-ahead position and steps back one. With zone
        // keys at indices 0, 5 and 12 and a position at 7, the result is zone 1. If no zone is
        // ahead, the result is the last zone. If the first zone checked is already ahead, the
        // result is one less than the start, which is -1 when starting at 0.
        if (this.zoneIndex > 0) {
            nz_adv = this.zoneIndex;
        } else {
            nz_adv = 0;
        }

        for (new_zone = nz_adv; new_zone < this.route.zones.length; ++new_zone) {
            ns_adv = this.route.zones[new_zone].key.sortIndex;
            float ns = this.route.zones[new_zone].key.sortWeight;
            if (ns_adv > step_index || ns_adv == step_index && ns > step_ratio) {
                new_zone--;
                break;
            }
        }

        if (new_zone == this.route.zones.length) {
            new_zone--;
        }

        // Segments are found the same way, but they are compared against the current position
        // (meters, delta) instead of the look-ahead position.
        if (this.segmentIndex > 0) {
            ns_adv = this.segmentIndex;
        } else {
            ns_adv = 0;
        }

        for (new_step = ns_adv; new_step < this.route.segments.length; ++new_step) {
            ns_adv = this.route.segments[new_step].key.sortIndex;
            float ns = this.route.segments[new_step].key.sortWeight;
            if (ns_adv > meters || ns_adv == meters && ns > delta) {
                new_step--;
                break;
            }
        }

        if (new_step == this.route.segments.length) {
            new_step--;
        }

        // Speaking the new zone's name counts as the announcement. passCount therefore jumps to 4,
        // and the passCount == 2 trigger in onLocationUpdate cannot fire until passCount is reset
        // to 0.
        if (this.zoneIndex != new_zone && new_zone >= 0) {
            this.passCount = 4;
            this.voice.speak(this.route.zones[new_zone].name);
            this.zoneIndex = new_zone;
        }

        if (new_step >= 0) {
            // Distance already covered inside the segment. w becomes the segment offset minus this
            // distance, so an offset of 200 with 50 covered gives 150.
            nz_adv = (int) distanceAlong(this.route.points, this.route.segments[new_step].key.sortIndex, this.route.segments[new_step].key.sortWeight, meters, delta);

            this.placeInfo.w = this.route.segments[new_step].offset - nz_adv;
            // Overshooting the second-to-last segment by more than 5 moves to the last segment.
            // Its key is rebased on the current position and its offset shrinks by the overshoot:
            // with w at -10, an offset of 300 becomes 290 and size follows it. This writes into
            // the route's own segment data.
            if (this.placeInfo.w < -5 && new_step == this.route.segments.length - 2) {
                new_step++;
                this.route.segments[new_step].key.sortIndex = meters;
                this.route.segments[new_step].key.sortWeight = delta;
                this.route.segments[new_step].offset = this.route.segments[new_step].offset + this.placeInfo.w;
                this.route.segments[new_step].size = this.route.segments[new_step].offset;
                nz_adv = 0;
                this.placeInfo.w = this.route.segments[new_step].offset;
            }

            this.placeInfo.colorIndex = new_step;
            // w and x are clamped at 0, so an overshoot never shows as negative; x is the segment
            // size minus the covered distance.
            if (this.placeInfo.w < 0) {
                this.placeInfo.w = 0;
            }

            this.placeInfo.x = this.route.segments[new_step].size - nz_adv;
            if (this.placeInfo.x < 0) {
                this.placeInfo.x = 0;
            }

            this.placeInfo.subtitle = this.route.segments[new_step].name;
            this.placeInfo.h = this.route.segments[new_step].flags;
        }

        if (this.segmentIndex != new_step && new_step >= 0) {
            this.segmentIndex = new_step;
        }

        // segmentIndex is always set to new_step, including -1 when no segment starts at or before
        // the position.
        this.segmentIndex = new_step;
    }

    /**
     * Sums segment lengths from index i to j, trimming the first segment by fraction f and the
     * last by 1 - f1. With AB = 100 and BC = 50, going from (0, 0.5) to (1, 0.4) gives 50 + 20 =
     * 70. Indices at or past the last point add nothing, and i > j gives 0.
     */
    static float distanceAlong(MapPoint[] waypoints, int i, float f, int j, float f1) {
        float total_length = 0.0F;

        for (int k = i; k <= j; ++k) {
            float current_segment_length = 0.0F;
            if (k < waypoints.length - 1) {
                current_segment_length = RouteGeometry.distanceBetween(waypoints[k], waypoints[k + 1]);
            }

            float segment_length = current_segment_length;
            if (k == i) {
                segment_length = current_segment_length - current_segment_length * f;
            }

            if (k == j) {
                segment_length -= current_segment_length * (1.0F - f1);
            }

            total_length += segment_length;
        }

        return total_length;
    }

    /**
     * Walks forward i units from point j at fraction f and returns the index and fraction reached.
     * With AB = 100, BC = 50, a start of (0, 0.5) and 70 units, 20 remain after AB and the result
     * is index 1 at (50 - 30) / 50 = 0.4, which matches distanceAlong. Running past the end
     * returns (length - 2, 1.0), the final point.
     */
    public static SortKey advance(MapPoint[] waypoints, int i, int j, float f) {
        SortKey key = new SortKey();
        key.sortWeight = f;
        key.sortIndex = j;

        for (int k = key.sortIndex; k < waypoints.length - 1; ++k) {
            float current_segment_length = RouteGeometry.distanceBetween(waypoints[k], waypoints[k + 1]);
            float segment_length = current_segment_length;
            if (k == key.sortIndex) {
                segment_length -= current_segment_length * key.sortWeight;
            }

            // The remaining distance is truncated to int after each segment, so fractional lengths
            // drop out at every step.
            i = (int) (i - segment_length);
            if (i <= 0) {
                key.sortIndex = k;
                key.sortWeight = (current_segment_length + i) / current_segment_length;
                return key;
            }
        }

        key.sortIndex = waypoints.length - 2;
        key.sortWeight = 1.0F;
        return key;
    }

    private boolean isOnRoute(LocationUpdate location_inst) {
        return location_inst.location.level != 0;
    }

    private void setLoadingView(int loading_view) {
        this.state = loading_view;
    }

    /**
     * Also ends the reroute warning state by clearing nav.
     */
    private void clearShape() {
        this.nav = false;
        this.voice.setShape(null);
    }

    /**
     * Forcing highSpeed means canNavigate then depends only on having a route; after that, entry
     * into guidance is attempted.
     */
    public void resume() {
        this.highSpeed = true;
        this.setNavigating();
    }

    /**
     * From state 0 with a route and highSpeed, resets guidance data, enters state 1 and starts
     * voice guidance. States 2 and 4 first stop tracking, which returns to state 0, and then
     * retry. States 1 and 3 are left alone.
     */
    private void setNavigating() {
        switch (this.state) {
            case 0:
                if (this.canNavigate()) {
                    prepareGuidance();
                    setLoadingView(1);
                    if (true != this.avoid) {
                        this.voice.startGuidance();
                    }
                }
                break;
            case 2:
            case 4:
                this.stopNavigation();
                this.setNavigating();
        }

    }

    /**
     * Applies the same placeInfo and index reset as setStepOverlayMetrics, and also clears avoid,
     * nav and passCount; unlike it, a queued interval is kept. Any exception is printed and
     * swallowed, which can leave the reset partly done.
     */
    private void prepareGuidance() {
        try {
            this.avoid = false;
            if (this.route.segments.length > 0) {
                this.placeInfo.h = this.route.segments[0].flags;
                this.placeInfo.w = this.route.segments[0].offset;
            } else {
                this.placeInfo.h = 0;
                this.placeInfo.w = 0;
            }

            this.placeInfo.x = this.route.header.count;
            this.placeInfo.y = this.route.header.total;
            this.placeInfo.title = null;
            this.placeInfo.subtitle = null;
            this.placeInfo.colorIndex = 0;
            this.placeInfo.count = 0;
            this.placeInfo.flags = 0;
            this.signIndex = -1;
            this.zoneIndex = -1;
            this.segmentIndex = -1;
            this.voice.setPlace(this.placeInfo);
            this.nav = false;
            this.passCount = 0;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean canNavigate() {
        boolean nav = this.route != null && this.highSpeed;
        return nav;
    }

    /**
     * Sets all three indices to -1, so the next setTransitions searches zones and segments from
     * index 0.
     */
    private void resetIndices(LocationUpdate location_inst) {
        this.zoneIndex = -1;
        this.signIndex = -1;
        this.segmentIndex = -1;
    }

    /**
     * Re-sends the remaining shape for the last known update. Once lastRoute exists, this relies
     * on onLocationUpdate having stored prevLocation.
     */
    public void refresh() {
        sendRemainingShape(this.prevLocation);
    }

    /**
     * Zeroes the distance fields of placeInfo. If a previous route exists, it skips that route's
     * leading nodes whose version lies in [0, location flags], stopping at the first node that
     * does not. The headers of the rest go to the voice with the location's start, and rerouting
     * is set. For versions 0, 3, 7, -1 and flags 5, two nodes remain.
     */
    private void sendRemainingShape(LocationUpdate location_inst) {
        this.placeInfo.h = 0;
        this.placeInfo.w = 0;
        this.placeInfo.x = 0;
        this.placeInfo.y = 0;
        this.placeInfo.subtitle = null;
        if (this.lastRoute == null) {
            return;
        }
        int node_index;
        for (node_index = 0;
             node_index < this.lastRoute.nodes.length &&
                     this.lastRoute.nodes[node_index].version >= 0 &&
                     this.lastRoute.nodes[node_index].version <= location_inst.location.flags;
             ++node_index) {
            ;
        }

        MapPoint[] remaining_shape = new MapPoint[this.lastRoute.nodes.length - node_index];
        int i = 0;

        while (node_index < this.lastRoute.nodes.length && i < remaining_shape.length) {
            remaining_shape[i] = this.lastRoute.nodes[node_index].header;
            ++i;
            ++node_index;
        }

        this.rerouting = true;
        this.voice.setRemainingShape(location_inst.location.start, remaining_shape);
    }

    /**
     * True when the route is not fully loaded, the point index in flags is within 200 of the end
     * of the points, and either w exceeds 1000 or x is under 3000. Otherwise it is true when
     * status is positive. With 1000 points, an index of 850 qualifies and 700 does not.
     */
    private boolean needsReroute(LocationUpdate location_inst) {
        if (this.route != null && !this.route.loaded && location_inst.location.flags > this.route.points.length - 200 && (this.placeInfo.w > 1000 || this.placeInfo.x < 3000)) {
            return true;
        }
        return location_inst.status > 0;
    }

    private boolean hasFix(LocationUpdate location_inst) {
        return 2 == location_inst.type;
    }

    /**
     * Only fixes update highSpeed, and the voice is told only when the value changes.
     */
    private void updateFastMode(LocationUpdate location_inst) {
        if (hasFix(location_inst)) {
            boolean old_highSpeed = this.highSpeed;
            computeHighSpeed(location_inst);
            if (old_highSpeed != this.highSpeed) {
                this.voice.setHighSpeed(this.highSpeed);
            }
        }

    }

    private void computeHighSpeed(LocationUpdate location_inst) {
        // A startTime above 100 counts as high speed; exactly 100 does not.
        this.highSpeed = location_inst.location.startTime > 100;
    }

    public void resumeNavigation() {
        this.startNavigation();
    }

    public void pauseNavigation() {
        this.stopNavigation();
    }

    public void onIdle() {
    }

    /// True while no route is set (a route request that gave none).
    public boolean isComplete() {
        return this.route == null;
    }

    /**
     * Speaks the phrase for the stretch ahead, measured from position. With no zone yet, it uses
     * zone 0 up to segment 1's key, so at least two segments are needed. Inside the route, it uses
     * the current zone if the next segment boundary lies between this zone and the next and is
     * still ahead; otherwise it uses the next zone, measured to that boundary or the one after. At
     * the last zone, or with no next segment, it measures to the start of the final segment.
     */
    public void updateNextManeuver() {
        if (this.position == null) {
            this.position = new SortKey();
            this.position.sortIndex = 0;
            this.position.sortWeight = 0.0F;
        }

        int first_index;
        SortKey last_intersection;
        int last_index;
        if (this.zoneIndex < 0) {
            this.announceSegment(0, this.position.sortIndex, this.position.sortWeight, this.route.segments[1].key.sortIndex, this.route.segments[1].key.sortWeight);
        } else if (this.zoneIndex < this.route.zones.length - 1 && this.segmentIndex + 1 < this.route.segments.length) {
            last_intersection = this.route.segments[this.segmentIndex + 1].key;
            Zone zoneStatus1 = this.route.zones[this.zoneIndex];
            Zone zoneStatus2 = this.route.zones[this.zoneIndex + 1];
            if (zoneStatus1.key.isBefore(last_intersection) && last_intersection.isBefore(zoneStatus2.key)) {
                if (this.position.isBefore(last_intersection)) {
                    first_index = this.zoneIndex;
                } else {
                    first_index = this.zoneIndex + 1;
                    if (this.segmentIndex + 2 < this.route.segments.length) {
                        last_intersection = this.route.segments[this.segmentIndex + 2].key;
                    } else {
                        // Past the last boundary, the end is placed beyond the final point.
                        // distanceAlong adds nothing there, so this measures to the end of the
                        // route.
                        last_intersection = new SortKey();
                        last_intersection.sortIndex = this.route.points.length;
                        last_intersection.sortWeight = 1.0F;
                    }
                }
            } else {
                first_index = this.zoneIndex + 1;
            }

            this.announceSegment(first_index, this.position.sortIndex, this.position.sortWeight, last_intersection.sortIndex, last_intersection.sortWeight);
        } else {
            if (this.zoneIndex >= this.route.zones.length - 1) {
                last_index = this.route.zones.length - 1;
            } else {
                last_index = this.zoneIndex + 1;
            }

            this.announceSegment(last_index, this.position.sortIndex, this.position.sortWeight, this.route.points.length - 2, 0.0F);
        }
    }

    /**
     * Expands the zone's name as a template. Without a meter_start marker, the name is spoken as
     * it is. Otherwise the text before the marker is kept, and when a meter_end; marker follows,
     * the distance words and the template from that marker onward are appended. If the distance
     * yields no words and the tail starts with w:Place, the tail after those 7 characters is used
     * instead. Without meter_end; only the text before meter_start is spoken.
     */
    private void announceSegment(int zone, int fromIndex, float fromWeight, int toIndex, float toWeight) {
        // A start at or before index 0 is moved to the start of segment 1, so the distance is
        // measured from point 1.
        if (fromIndex <= 0) {
            fromIndex = 1;
            fromWeight = 0.0F;
        }
        String template = this.route.zones[zone].name;
        int startIndex = template.indexOf("meter_start");
        if (startIndex < 0) {
            this.voice.speak(template);
        } else {
            String words = distanceToWords((int) distanceAlong(this.route.points, fromIndex, fromWeight, toIndex, toWeight));
            String prefix = template.substring(0, startIndex);
            int endIndex = template.indexOf("meter_end;");
            if (endIndex > 0) {
                String tail = template.substring(endIndex + "meter_end;".length());
                if (words.length() < 2 && tail.startsWith("w:Place")) {
                    prefix = new StringBuffer().append(prefix).append(tail.substring(7)).toString();
                } else {
                    prefix = new StringBuffer().append(prefix).append(words).append(template.substring(endIndex)).toString();
                }
            }
            this.voice.speak(prefix);
        }
    }

    /**
     * Maps the characters produced by distanceToWords to word tokens: '0' to '9' give units, the
     * next ten codes from ';' give tens, and those from 'E' give hundreds. '.' gives Two and '-'
     * gives Point. The slots for '/', ':' and 'D' stay null, so those characters produce no word.
     */
    private void initWordTable() {
        this.stepWords[49 - this.wordOffset] = "w:1;";
        this.stepWords[50 - this.wordOffset] = "w:2;";
        this.stepWords[51 - this.wordOffset] = "w:3;";
        this.stepWords[52 - this.wordOffset] = "w:4;";
        this.stepWords[53 - this.wordOffset] = "w:5;";
        this.stepWords[54 - this.wordOffset] = "w:6;";
        this.stepWords[55 - this.wordOffset] = "w:7;";
        this.stepWords[56 - this.wordOffset] = "w:8;";
        this.stepWords[57 - this.wordOffset] = "w:9;";
        this.stepWords[59 - this.wordOffset] = "w:10;";
        this.stepWords[60 - this.wordOffset] = "w:20;";
        this.stepWords[61 - this.wordOffset] = "w:30;";
        this.stepWords[62 - this.wordOffset] = "w:40;";
        this.stepWords[63 - this.wordOffset] = "w:50;";
        this.stepWords[64 - this.wordOffset] = "w:60;";
        this.stepWords[65 - this.wordOffset] = "w:70;";
        this.stepWords[66 - this.wordOffset] = "w:80;";
        this.stepWords[67 - this.wordOffset] = "w:90;";
        this.stepWords[69 - this.wordOffset] = "w:100;";
        this.stepWords[70 - this.wordOffset] = "w:200;";
        this.stepWords[71 - this.wordOffset] = "w:300;";
        this.stepWords[72 - this.wordOffset] = "w:400;";
        this.stepWords[73 - this.wordOffset] = "w:500;";
        this.stepWords[74 - this.wordOffset] = "w:600;";
        this.stepWords[75 - this.wordOffset] = "w:700;";
        this.stepWords[76 - this.wordOffset] = "w:800;";
        this.stepWords[77 - this.wordOffset] = "w:900;";
        this.stepWords[48 - this.wordOffset] = "w:0;";
        this.stepWords['.' - this.wordOffset] = "w:Two;";
        this.stepWords['-' - this.wordOffset] = "w:Point;";
    }

    /**
     * Encodes the distance as characters for the stepWords table, then appends Kilometer or Meter.
     * Four or more digits are spoken as kilometres, and anything shorter as metres.
     */
    private String distanceToWords(int distance) {
        int stepWordsIndex = 1;
        StringBuffer digits = new StringBuffer();
        StringBuffer output = new StringBuffer();
        int output_len;
        // Rounds to the nearest hundred, so 349 gives 300 and 350 gives 400; values of 70 and
        // below stay exact.
        if (distance < 1050 && distance > 70) {
            distance = (distance + 50) / 100 * 100;
        }

        digits.append(String.valueOf(distance));
        output_len = digits.length();
        // With four digits and a zero second digit, only the thousands digit is kept, so 2000
        // becomes "2" (1049 has already been rounded to 1000). Otherwise the tens and units are
        // dropped and the hundreds digit follows a '-' point, so 1500 becomes "1-5", read as 1
        // Point 5.
        if (4 == output_len) {
            if ('0' == digits.charAt(1)) {
                digits.delete(1, 4);
                stepWordsIndex = 1000;
            } else {
                digits.deleteCharAt(3);
                digits.setCharAt(2, digits.charAt(1));
                digits.setCharAt(1, '-');
                stepWordsIndex = 1000;
            }
        } else {
            // Five or more digits keep only the thousands, so 12345 becomes "12".
            if (4 < output_len) {
                digits.delete(output_len - 3, output_len);
                stepWordsIndex = 1000;
            }

            output_len = digits.length();

            int j;
            int k;
            int n;
            // Trailing zeros turn into '/', which has no table entry, so 400 contributes only its
            // 4.
            for (j = output_len - 1; j >= 0 && '0' == digits.charAt(j); --j) {
                digits.setCharAt(j, '/');
            }

            // Each non-zero digit is raised by 10 for each place counted from the right, which
            // moves it into the tens or hundreds range. A '4' in the hundreds place becomes 'H'
            // (400), a '1' in the tens place becomes ';' (10), and 45 reads as 40 then 5.
            for (j = 0; j < output_len; ++j) {
                if ('0' < digits.charAt(j) && '9' >= digits.charAt(j)) {
                    n = digits.charAt(j);
                    k = 10 * (output_len - j - 1);
                    digits.setCharAt(j, (char) (n + k));
                }
            }

            // A tens-place 1 (';') that is not the first character gets a '1' inserted before it,
            // and the rest shifts right by one.
            if (digits.charAt(0) != ';') {
                for (j = 1; j < output_len; ++j) {
                    if (digits.charAt(j) == ';') {
                        digits.append(' ');
                        for (k = output_len - 1; k >= j; --k) {
                            digits.setCharAt(k + 1, digits.charAt(k));
                        }

                        ++output_len;
                        digits.setCharAt(j, '1');
                        ++j;
                    }
                }
            }
        }

        output_len = digits.length();
        // A lone 2, in metres or kilometres, is read through the '.' entry (Two) instead of the
        // digit entry.
        if (1 == output_len && '2' == digits.charAt(0)) {
            digits.setCharAt(0, '.');
        }

        try {
            for (int pos = 0; pos < output_len; ++pos) {
                // Characters outside the table, or with no entry, are skipped.
                int idx = digits.charAt(pos) - this.wordOffset;
                if (idx >= 0 && idx < this.stepWords.length && this.stepWords[idx] != null) {
                    output.append(this.stepWords[idx]);
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        // When nothing is encoded, as for a distance of 0, the empty string is returned with no
        // unit; announceSegment treats that as no distance.
        if (output.length() < 2) {
            return output.toString();
        } else {
            if (stepWordsIndex == 1000) {
                output.append("w:Kilometer;");
            } else {
                output.append("w:Meter;");
            }

            return output.toString();
        }
    }
}
