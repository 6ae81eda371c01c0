package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import server.StandInServer;

/**
 * 模拟导航 (job 5): the map's 模拟导航起点 sets the start, guide_startfinish.xml offers the ways to the
 * destination (地图选点 here), 开始导航 passes the gate (paid by this test) and the car then runs along the
 * route by itself, while the GPS gives the fixes of a car that stands west of the start.
 */
public class SimulationTest {

    private StandInServer server;

    @After
    public void stop() {
        Phone.stop();
        server.stop();
    }

    /**
     * West of the route's start at 11642700: smaller x.
     */
    private static final int[] GPS_CAR = { 11642000, 3990775 };

    /** Plans the route of 模拟导航 from a map point on 建国门内大街 to one north of it and returns the map screen
     *  once the route is shown (view mode 2). */
    private Object planRoute() throws Exception {
        // Every fix is the same point, so the car stands still.
        int[][] standing = new int[150][];
        java.util.Arrays.fill(standing, GPS_CAR);
        Drive.setTrack(standing, 25);
        server = StandInServer.start(0);
        // Lets 开始导航 pass the gate.
        server.setPaid(true);
        Phone.start(server.getPort());
        Phone.waitForScreen("PageController");
        Object map = Drive.mapAt(11642700, 3990775);
        Drive.select(map, "simulateStartButton");   // 模拟导航起点: the map's centre
        Phone.waitForScreen("RoundSearchScreen");   // guide_startfinish.xml
        // Three presses down reach 地图选点.
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);   // 地图选点
        Drive.pause(500);
        final Object destMap = Phone.waitForScreen("RouteScreen");
        Phone.paint();
        // The map's centre becomes the destination, north-east of the start.
        Phone.invoke(Phone.invoke(destMap, "getMapCanvas"), "setCenter", Drive.point(11644000, 3991150));
        Phone.press(Phone.FIRE);   // 开始导航
        Drive.waitFor("the route", 15000, new Phone.Condition() {
            public boolean holds() {
                return Integer.valueOf(2).equals(Phone.invoke(destMap, "getViewMode"));
            }
        });
        return destMap;
    }

    @Test
    public void carRunsAlongTheRouteByItself() throws Exception {
        Object destMap = planRoute();
        final Object session = Drive.session();
        Object[] points = (Object[]) Drive.get(session, "connectionManager.content.points");
        // The route begins at the chosen start, not at the GPS car.
        assertEquals(11642700, ((Number) Drive.get(points[0], "x")).intValue());   // from the chosen start
        Phone.press(Phone.SOFT_RIGHT);   // 模拟导航
        final Object car = Drive.get(session, "trackingSession.carPosition");
        Drive.waitFor("the car on the route", 5000, new Phone.Condition() {
            public boolean holds() {
                // Past the start the car can only have been moved by the simulation, since every
                // fix is at 11642000.
                return ((Number) Drive.get(car, "x")).intValue() > 11642700;
            }
        });
        assertEquals(3, Phone.invoke(destMap, "getViewMode"));
        assertEquals(2, Drive.get(session, "guidance.state"));
        Drive.waitFor("the car to turn north into 贡院东街", 30000, new Phone.Condition() {
            public boolean holds() {
                // Fails at once if a fix pulls the car back toward the GPS point while the
                // simulation runs.
                assertTrue(((Number) Drive.get(car, "x")).intValue() > GPS_CAR[0] + 100);   // not pulled back by a fix
                return ((Number) Drive.get(car, "y")).intValue() > 3990900;
            }
        });
        // The turn north lies at 11643600, with 2 either way allowed.
        assertEquals(11643600, ((Number) Drive.get(car, "x")).intValue(), 2);
        Phone.paint();
        Phone.press(Phone.SOFT_RIGHT);   // 停止: the GPS drives the car again
        Drive.waitFor("the car back at the GPS position (on the route: its start)", 5000, new Phone.Condition() {
            public boolean holds() {
                // The GPS point is put on the route, at its start 11642700; 10 more allowed.
                return ((Number) Drive.get(car, "x")).intValue() <= 11642710;
            }
        });
    }

    @Test
    public void routeSoftKeysShowAndTheMapMenuComesBackAfterCancellingIt() throws Exception {
        final Object destMap = planRoute();
        final Object screen = Phone.field(Phone.current(), "screen");
        assertTrue(Boolean.TRUE.equals(Phone.invoke(screen, "isMenuVisible")));   // 取消线路, 模拟导航
        Phone.key(Phone.SOFT_LEFT);   // 取消线路
        Phone.waitFor("the map's own menu", new Phone.Condition() {
            public boolean holds() {
                return Phone.field(screen, "menu") == Phone.field(destMap, "mainMenu");
            }
        });
        assertTrue(Boolean.TRUE.equals(Phone.invoke(screen, "isMenuVisible")));   // 更多, 查看详细, 后退
        // 查看详细 where 公交换乘 left only its start's name (我的位置): the server names the place
        final Object canvas = Phone.invoke(destMap, "getMapCanvas");
        Object centre = Phone.invoke(canvas, "getCenter");
        // Caches 我的位置 under the centre's Icode, as 公交换乘 leaves it, so the shown name must come
        // from the server.
        Phone.invoke(Phone.midletClass("Cache"), "storeValue",
                Phone.invoke(Phone.midletClass("Codec"), "encode", Drive.get(centre, "x"), Drive.get(centre, "y")), "我的位置");
        Drive.select(destMap, "detailsButton");
        Phone.waitFor("the place's name and address", new Phone.Condition() {
            public boolean holds() {
                Object message = Phone.field(canvas, "message");
                // Name and address are parted by '\r', and the name must not be empty.
                return message != null && message.toString().indexOf('\r') > 0;
            }
        });
        Phone.key(53);   // a key closes it
        Phone.key(Phone.SOFT_RIGHT);   // 后退
        Phone.waitForScreen("RoundSearchScreen");
    }
}
