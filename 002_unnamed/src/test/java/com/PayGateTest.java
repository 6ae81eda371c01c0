package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;

import server.StandInServer;

/**
 * The pay gate before navigation (job 1): /navi/pay answers unpaid unless the test sets the billing stand-in
 * paid; then contiNav starts the navigation to the destination and records it in the history (FavouritesTest),
 * unless the destination is where the car stands.
 */
public class PayGateTest {

    /**
     * x, y in the map frame, as PlacesTest's X, Y; DEST is 700 more in x and 375 more in y than
     * CAR.
     */
    private static final int[] DEST = { 11644000, 3991150 };

    private static final int[] CAR = { 11643300, 3990775 };

    private StandInServer server;

    @After
    public void stop() {
        Phone.stop();
        server.stop();
    }

    private Object askToNavigate(boolean paid, int[] dest) throws Exception {
        // The server starts here and not in a @Before, so the paid state is set before the MIDlet
        // first asks.
        server = StandInServer.start(0);
        server.setPaid(paid);
        int[][] standing = new int[30][];
        java.util.Arrays.fill(standing, CAR);
        // Thirty fixes, all the CAR point.
        Drive.setTrack(standing, 1);   // the car stands there for 30 s
        Phone.start(server.getPort());
        Phone.waitForScreen("PageController");
        final Object map = Drive.mapAt(dest[0], dest[1]);
        Phone.waitFor("the car's position", new Phone.Condition() {
            public boolean holds() {   // the first fixes are still off by some metres
                Object fix = Phone.field(map, "currentPoint");
                // Only x is compared, within 5 units of CAR.
                return fix != null && Math.abs(((Number) Drive.get(fix, "point.x")).intValue() - CAR[0]) <= 5;
            }
        });
        Drive.select(map, "startNavButton");   // 开始导航
        return Drive.session();
    }

    @Test
    public void unpaidGateOffersTheOrderAndNavigatesNowhere() throws Exception {
        final Object session = askToNavigate(false, DEST);
        final Object order = Phone.waitForScreen("RoundSearchScreen");
        assertEquals("导航服务", Phone.invoke(Phone.field(order, "pageData"), "getTitle"));
        // the page's 开始导航 again (a script of the page): asked again, not let through
        Phone.invoke(Phone.invoke(Phone.midletClass("ScriptEngine"), "getInstance"), "runScriptSafe",
                Phone.field(order, "pageData"), "/navi/pay", "city,ic,pn,pa,pt");
        // A new RoundSearchScreen object, not the one already shown, proves the gate answered
        // again.
        Phone.waitFor("the order page again", new Phone.Condition() {
            public boolean holds() {
                return Phone.screen() != order && Phone.screen().getClass().getSimpleName().equals("RoundSearchScreen");
            }
        });
        Phone.press(Phone.FIRE);   // 确认订购: /pay/succ
        Phone.waitFor("the billing stand-in's answer", new Phone.Condition() {
            public boolean holds() {
                Object page = Phone.screen();
                return page.getClass().getSimpleName().equals("RoundSearchScreen")
                        && Drive.text(page).indexOf("订购没有成功") >= 0;
            }
        });
        // Gives a route request that would wrongly follow the refusal time to happen before the
        // checks that none did.
        Drive.pause(1000);
        assertNull(Drive.get(session, "connectionManager.builder"));   // no route was asked for
        assertEquals(0, Phone.invoke(Phone.invoke(Phone.midletClass("HistoryManager"), "getInstance"), "size"));
    }

    @Test
    public void paidGateAtTheCarsOwnPlaceSaysTheDestinationIsTooNear() throws Exception {
        askToNavigate(true, CAR);
        final Object canvas = Phone.invoke(Phone.screen(), "getMapCanvas");
        Phone.waitFor("the route planning's refusal", new Phone.Condition() {
            public boolean holds() {
                return "导航起点和终点相距太近".equals(Phone.field(canvas, "message"));
            }
        });
        assertEquals(Boolean.FALSE, Phone.field(canvas, "waiting"));   // shown, not hidden behind 请稍候
    }
}
