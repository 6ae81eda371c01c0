package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import server.StandInServer;

/**
 * Navigation behind the pay gate, which this test's own call sets paid: the route from the GPS position to a
 * point on the map (job 2), the turn list following the car (job 3), the voice prompts (job 4), a new route
 * when the car leaves this one (job 6). The car drives east on 建国门内大街; the route turns left into 贡院东街
 * at 11643600.
 */
public class GuidanceTest {

    private static final int[] START = { 11643300, 3990775 };
    private static final int[] TURN = { 11643600, 3990775 };
    private static final int[] DEST = { 11644000, 3991150 };

    private StandInServer server;
    private Object session;
    private int routeType = 0;

    @Before
    public void start() throws Exception {
        server = StandInServer.start(0);
        server.setPaid(true);
    }

    @After
    public void stop() {
        Phone.stop();
        server.stop();
    }

    /** Starts with the car standing at START for 5 s, then driving along the points at 25 m/s, and asks for
     *  navigation to DEST from the map; returns the map screen once guidance runs. */
    private Object navigate(int[]... drive) throws Exception {
        // Six copies of START come first so the car stands before it drives.
        int[][] points = new int[drive.length + 6][];
        for (int i = 0; i < 6; i++) {
            points[i] = START;
        }
        System.arraycopy(drive, 0, points, 6, drive.length);
        Drive.setTrack(points, 25);
        Phone.start(server.getPort());
        Phone.waitForScreen("PageController");
        // Set after start but before the map asks for a route; the T= value of the request comes
        // from it.
        Phone.midletClass("AppState").getField("routeType").setInt(null, routeType);   // as 系统设置 sets it
        final Object map = Drive.mapAt(DEST[0], DEST[1]);
        session = Drive.session();
        Drive.select(map, "startNavButton");
        Drive.waitFor("guidance", 30000, new Phone.Condition() {
            public boolean holds() {
                // Guidance runs only when both the map's view mode and the guidance state say so.
                return Integer.valueOf(4).equals(Phone.invoke(map, "getViewMode"))
                        && Integer.valueOf(1).equals(Drive.get(session, "guidance.state"));
            }
        });
        return map;
    }

    @Test
    public void routeFromTheCarToTheChosenPointIsDrawn() throws Exception {
        routeType = 2;
        Object map = navigate(TURN);
        String url = (String) Phone.invoke(Drive.get(session, "connectionManager.builder.connection"), "getUrl");
        // T=2 matches routeType 2 set above.
        assertTrue(url, url.startsWith("?type=1&T=2&P="));                                // the route type setting
        Object route = Drive.get(session, "connectionManager.content");
        Object[] points = (Object[]) Drive.get(route, "points");
        // The first route point lies west of the turn because the car still stands at START.
        assertTrue(((Number) Drive.get(points[0], "x")).intValue() < TURN[0]);               // from the car
        assertEquals(DEST[0], ((Number) Drive.get(points[points.length - 1], "x")).intValue());  // to the point
        Object overlay = Phone.invoke(Drive.get(session, "trackingSession"), "getOverlay");
        // The same array, not a copy, is what the overlay draws.
        assertTrue(Drive.get(overlay, "detailRoute") == points);
        assertTrue(Drive.get(overlay, "startEndSprite") != null);                             // start and end flags
        // From START, DEST is 700 units east and 375 north, about 1075 units along the two
        // streets, so 800 m is a loose bound.
        assertTrue(((Number) Drive.get(route, "header.count")).intValue() > 800);            // metres
        assertTrue(((Number) Drive.get(route, "header.total")).intValue() > 60);             // seconds
        assertEquals("贡院东街", Drive.get(((Object[]) Drive.get(route, "segments"))[0], "name"));
        Drive.pause(1500);
        assertTrue(((Number) Drive.get(Phone.invoke(map, "getMapCanvas"), "remaining")).intValue() > 800);
        Phone.paint();
    }

    @Test
    public void turnListFollowsTheCar() throws Exception {
        navigate(TURN, new int[] { 11643600, 3991150 });
        Phone.press(Phone.FIRE);   // 3D模式
        Drive.pause(500);
        Phone.press(Phone.FIRE);   // 列表模式
        Object list = Phone.waitForScreen("RoutePlanScreen");
        final Object view = Phone.invoke(list, "getGuidanceList");
        Object[] items = (Object[]) Drive.get(view, "items");
        assertEquals("贡院东街", Drive.get(items[0], "name"));
        assertEquals(19, ((Number) Drive.get(items[items.length - 1], "flags")).intValue());  // the destination
        final int before = ((Number) Drive.get(view, "distance")).intValue();
        // The distance to the next turn must fall as the car drives east.
        Drive.waitFor("the car to come 100 m nearer the turn", 10000, new Phone.Condition() {
            public boolean holds() {
                return ((Number) Drive.get(view, "distance")).intValue() < before - 100;
            }
        });
        assertEquals(Drive.get(view, "distance"), Drive.get(view, "navPanel.value"));        // the next-turn bar
        // a name of three lines beside the compass: the compass gives the graphics back as it got them
        Phone.invoke(view, "onStatus", 90, "北京市东城区建国门内大街与东单北大街交叉口东北角北京国际饭店西侧停车场入口", 1000, 500, 0, 500);
        Graphics g = Image.createImage(240, 320).getGraphics();
        Phone.invoke(view, "drawCompass", g, 0, 40);
        assertEquals(0, g.getTranslateY());
        Phone.paint();
    }

    @Test
    public void voicePromptsPlayInOrder() throws Exception {
        final Drive.Voice voice = new Drive.Voice();
        navigate(TURN, new int[] { 11643600, 3991150 });
        Drive.waitFor("the prompt after the turn", 25000, new Phone.Condition() {
            public boolean holds() {
                return voice.played.toString().indexOf("Ahead Right") >= 0;
            }
        });
        String played = voice.all();
        // guidance starts, the first turn with its distance, then the prompts of the route's zones
        assertTrue(played, played.matches(".*gudstart, Ahead \\d+ Meter Left, (Ahead Left, )?Left, Ahead Right.*"));
    }

    @Test
    public void leavingTheRouteAsksForANewOneWithTheRecentPositions() throws Exception {
        // The only driving point lies 2500 units past the turn, so the car leaves the route.
        final Object map = navigate(new int[] { 11646100, 3990775 });   // straight on past the turn
        final Object first = Drive.get(session, "connectionManager.content");
        Drive.waitFor("a new route", 30000, new Phone.Condition() {
            public boolean holds() {
                // Compared by identity: a new route is a new content object.
                return Drive.get(session, "connectionManager.content") != first;
            }
        });
        String url = (String) Phone.invoke(Drive.get(session, "connectionManager.builder.connection"), "getUrl");
        // V= holds at least four recent positions as a 12-character code and three numbers each,
        // then P= two 12-character codes.
        assertTrue(url, url.matches(".*&V=(\\w{12},\\d+,\\d+,\\d+\\|){4,}\\w{12},.*&P=\\w{12}\\|\\w{12}&.*"));
        Drive.waitFor("guidance along the new route", 10000, new Phone.Condition() {
            public boolean holds() {
                // The subtitle must differ from the old route's first street, so guidance follows
                // the new route.
                return Integer.valueOf(1).equals(Drive.get(session, "guidance.state"))
                        && Integer.valueOf(4).equals(Phone.invoke(map, "getViewMode"))
                        && !"贡院东街".equals(Drive.get(session, "guidance.placeInfo.subtitle"));
            }
        });
    }
}
