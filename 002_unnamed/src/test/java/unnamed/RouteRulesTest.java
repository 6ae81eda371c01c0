package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

import server.AreaData;
import server.RoutePlanner;

/**
 * The rules the route jobs rest on: the route body as the client reads what the server writes, guidance over
 * it, the simulated car, off-route detection, the words of a distance, and a road's label along it.
 */
public class RouteRulesTest {

    private static MapData route(int x1, int y1, int x2, int y2, int type) throws Exception {
        // Start and destination are sent as Icodes joined by '|'. The body passes through
        // xorTransform whole before MapData.parse reads it.
        byte[] body = new RoutePlanner(new AreaData(AreaData.bundled(), 0)).answer(
                AreaData.encode(x1, y1) + "|" + AreaData.encode(x2, y2), String.valueOf(type), null);
        StreamUtil.xorTransform(body, 0, body.length);
        return MapData.parse(body);
    }

    /** The road names along a route, as its road spans give them. */
    private static String roads(MapData route) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < route.signs.length; i++) {
            b.append(route.signs[i].title).append(' ');
        }
        return b.toString().trim();
    }

    @Test
    public void routeBodyIsReadAsTheServerWritesIt() throws Exception {
        MapData r = route(11643300, 3990775, 11644000, 3991150, 0);
        assertTrue(r.loaded);
        assertEquals(11643300, r.points[0].x);                                  // start ...
        assertEquals(11644000, r.points[r.points.length - 1].x);                // ... and destination added
        assertEquals(r.points[0].x, r.nodes[0].header.x);
        assertEquals(r.points.length - 1, r.nodes[1].version);
        assertEquals("建国门内大街 贡院东街 东总布胡同", roads(r));
        assertEquals(r.signs[1].width, 2);                                      // span indices one up
        // turns: into 贡院东街 (left, icon 7), into 东总布胡同 (right, 3), then the arrival
        assertEquals(3, r.segments.length);
        assertEquals("贡院东街", r.segments[0].name);
        assertEquals(7, r.segments[0].flags);
        assertEquals(3, r.segments[1].flags);
        assertEquals(0, r.segments[2].flags);
        assertTrue(r.segments[2].location == r.points[r.points.length - 1]);
        int along = 0;
        for (int i = 0; i < r.segments.length; i++) {
            along += r.segments[i].offset;
        }
        // Allows 3 for the rounding of the legs.
        assertEquals(r.header.count, along, 3);                                 // legs add up to the total
        assertEquals(r.header.count, r.segments[0].size, 1);
        assertTrue(r.zones[0].name.startsWith("w:Ahead;meter_start;meter_end;w:Left;"));
        assertTrue(r.zones[0].key.isBefore(r.zones[1].key));
        // Three stray bytes give null, not an exception.
        assertNull(MapData.parse(new byte[] { 1, 2, 3 }));
    }

    /** Guidance over a route, with a voice that keeps what it says in said. */
    private static RouteGuidance guidance(MapData route, final StringBuffer said) {
        RouteGuidance g = new RouteGuidance(new Session());
        // Only speak does anything: it appends the words to said. The other methods do nothing.
        g.voice = new VoiceOutput(null) {
            public void setArea(BoundingBox area) {
            }

            public void setPlace(PlaceInfo info) {
            }

            public void startGuidance() {
            }

            public void speak(String words) {
                said.append(words);
            }
        };
        g.onRouteChanged(route);
        return g;
    }

    private static Object call(Object target, String name, Class[] types, Object[] args) throws Exception {
        // getDeclaredMethod finds the class's own methods, private ones included but not inherited
        // ones. setAccessible lets the private ones be called.
        Method m = target.getClass().getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(target, args);
    }

    @Test
    public void guidanceKeepsItsRoutes() throws Exception {
        MapData first = route(11642700, 3990775, 11643250, 3990775, 0);         // 470 m east, one road
        MapData second = route(11643300, 3990775, 11644000, 3991150, 0);
        RouteGuidance g = guidance(first, new StringBuffer());
        // the next turn's prompt once the car is past the route's middle step: the steps stay where they are
        g.zoneIndex = 0;
        g.segmentIndex = 0;
        g.position = new SortKey();
        g.position.sortIndex = 1;
        g.position.sortWeight = 0.6F;
        g.updateNextManeuver();
        assertEquals(1, first.segments[1].key.sortIndex);
        g.onRouteChanged(second);
        assertTrue(g.lastRoute == second);                                      // the remaining way is of this one
        g.state = 3;                                                            // a new route asked for ...
        g.onRouteChanged(null);                                                 // ... and none given
        assertEquals(0, g.state);
    }

    @Test
    public void theLastLegAndItsPromptsEndAtTheDestination() throws Exception {
        MapData r = route(11643300, 3990775, 11643600, 3988500, 0);             // its last leg: 2.1 km south
        StringBuffer said = new StringBuffer();
        RouteGuidance g = guidance(r, said);
        LocationUpdate fix = new LocationUpdate();                              // at the destination
        fix.location.flags = r.points.length - 2;
        fix.location.speed = 1.0F;
        fix.location.end = r.points[r.points.length - 1];
        call(g, "setTransitions", new Class[] { LocationUpdate.class }, new Object[] { fix });
        assertEquals(r.segments.length - 1, g.placeInfo.colorIndex);
        assertEquals(0, g.placeInfo.w);
        r.zones[0].name = "w:Ahead;meter_start;meter_end;w:Place;w:Right;";    // 前方…处右转, here with no distance
        said.setLength(0);
        call(g, "announceSegment", new Class[] { int.class, int.class, float.class, int.class, float.class },
                new Object[] { Integer.valueOf(0), Integer.valueOf(2), Float.valueOf(0F), Integer.valueOf(2), Float.valueOf(0F) });
        // With a distance of 0, the meter_start..meter_end span and the w:Place after it drop out,
        // leaving one empty item.
        assertEquals("w:Ahead;;w:Right;", said.toString());
    }

    @Test
    public void simulatedCarRunsOnTheLastSegmentToo() {
        MapPoint[] path = { new MapPoint(11643000, 3990775), new MapPoint(11643500, 3990775),
                new MapPoint(11643500, 3991000) };                             // 427 m east, then 250 m north
        RouteStep place = new RouteStep();
        assertEquals(0, LocationTracker.findPosition(path, 500, place));
        // 500 m passes the first leg's 427 m, so the position lies on segment 1, the last one.
        assertEquals(1, place.flags);
    }

    /**
     * The timeout turns a placement search that never ends into a failure instead of a hang.
     */
    @Test(timeout = 5000)
    public void aOneCharacterLabelFindsItsPlaceAlongTheRoad() {
        IntPoint[] road = { new IntPoint(0, 50), new IntPoint(200, 50) };
        Route label = new Route(road, 2, "路", 1, 12, 12, new Rect(100, 0, 100, 100), null);
        assertTrue(label.validate());                                           // not at the start: out of view
        assertTrue(label.markers[0].x > 100);
    }

    @Test
    public void carIsOffTheRouteOnlyAfterSeveralFixesAwayFromIt() {
        MapPoint[] line = { new MapPoint(11643000, 3990775), new MapPoint(11645000, 3990775) };
        RouteGeometry matcher = new RouteGeometry();
        matcher.setRoute(line);
        RouteStep step = new RouteStep();
        for (int i = 0; i < 5; i++) {                                           // along the line, 20 m/s east
            matcher.updateLocation(11643100 + 23 * i, 3990775, 90000, 2000, 0, 10 * i, 0);
            matcher.queryStatus(0, step);
        }
        assertEquals(1, step.level);
        assertEquals(11643100 + 23 * 4, step.end.x);                            // matched onto the line
        assertEquals(0.096F, step.speed, 0.001F);                               // along it: 192 of its 2000
        int fixes = 0;
        // At most 20 fixes, so a matcher that never lets go still ends the loop and the assertion
        // below fails.
        for (int i = 5; step.level != 0 && fixes < 20; i++, fixes++) {         // 190 m north of it
            matcher.updateLocation(11643100 + 23 * i, 3990950, 90000, 2000, 0, 10 * i, 0);
            matcher.queryStatus(0, step);
        }
        assertTrue(fixes + " fixes", fixes > 6 && fixes < 12);                 // not at the first stray fix
        assertEquals(0, step.mode);
        for (int i = 0; i < 3; i++) {
            matcher.updateLocation(11643300 + 23 * i, 3990950, 90000, 2000, 0, 200 + 10 * i, 0);
            matcher.queryStatus(0, step);
        }
        assertEquals(2, step.mode);                                             // far off: reroute
    }

    @Test
    public void distancesAreSpokenInWords() throws Exception {
        Method words = RouteGuidance.class.getDeclaredMethod("distanceToWords", new Class[] { int.class });
        words.setAccessible(true);
        RouteGuidance guidance = new RouteGuidance(new Session());
        // 2000 takes w:Two while 2500 takes w:2. 35 is spoken as 30, then 5.
        String[][] cases = {
            { "35", "w:30;w:5;w:Meter;" },
            { "256", "w:300;w:Meter;" },                                        // 70..1050 m: whole hundreds
            { "1300", "w:1;w:Point;w:3;w:Kilometer;" },
            { "2000", "w:Two;w:Kilometer;" },
            { "2500", "w:2;w:Point;w:5;w:Kilometer;" },
            { "110000", "w:100;w:1;w:10;w:Kilometer;" },                      // 一百一十
        };
        for (int i = 0; i < cases.length; i++) {
            assertEquals(cases[i][1], words.invoke(guidance, new Object[] { Integer.valueOf(cases[i][0]) }));
        }
    }
}
