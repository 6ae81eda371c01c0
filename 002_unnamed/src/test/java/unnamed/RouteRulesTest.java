package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

import server.AreaData;
import server.RoutePlanner;

/**
 * The rules the route jobs rest on: the route body as the client reads what the server writes, off-route
 * detection, and the words of a distance.
 */
public class RouteRulesTest {

    private static MapData route(int x1, int y1, int x2, int y2, int type) throws Exception {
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
        assertEquals(r.header.count, along, 3);                                 // legs add up to the total
        assertEquals(r.header.count, r.segments[0].size, 1);
        assertTrue(r.zones[0].name.startsWith("w:Ahead;meter_start;meter_end;w:Left;"));
        assertTrue(r.zones[0].key.isBefore(r.zones[1].key));
        assertNull(MapData.parse(new byte[] { 1, 2, 3 }));
    }

    @Test
    public void carIsOffTheRouteOnlyAfterSeveralFixesAwayFromIt() {
        ScreenPoint2[] line = { new ScreenPoint2(11643000, 3990775), new ScreenPoint2(11645000, 3990775) };
        RouteGeometry matcher = new RouteGeometry();
        matcher.setRoute(line);
        RouteStep step = new RouteStep();
        for (int i = 0; i < 5; i++) {                                           // along the line, 20 m/s east
            matcher.updateLocation(11643100 + 23 * i, 3990775, 90000, 2000, 0, 10 * i, 0);
            matcher.queryStatus(0, step);
        }
        assertEquals(1, step.level);
        assertEquals(11643100 + 23 * 4, step.end.x);                            // matched onto the line
        int fixes = 0;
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
        String[][] cases = {
            { "35", "w:30;w:5;w:Meter;" },
            { "256", "w:300;w:Meter;" },                                        // 70..1050 m: whole hundreds
            { "1300", "w:1;w:Point;w:3;w:Kilometer;" },
            { "2000", "w:Two;w:Kilometer;" },
            { "2500", "w:2;w:Point;w:5;w:Kilometer;" },
        };
        for (int i = 0; i < cases.length; i++) {
            assertEquals(cases[i][1], words.invoke(guidance, new Object[] { Integer.valueOf(cases[i][0]) }));
        }
    }
}
