package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.After;
import org.junit.Test;

import server.StandInServer;

/**
 * Bus transfer (job 8), no pay gate: 公交换乘 on the home page shows the map at the start, 换乘起点 lists the
 * stops near it, the chosen stop becomes the start, and 开始换乘 plans transfers to the map's centre.
 */
public class BusTransferTest {

    @After
    public void stop() {
        Phone.stop();
    }

    private static Object title(Object page) {
        return Phone.invoke(Phone.field(page, "pageData"), "getTitle");
    }

    @Test
    public void stopsNearTheStartThenPlansToTheDestination() throws Exception {
        StandInServer server = StandInServer.start(0);
        try {
            Phone.start(server.getPort());
            Object home = Phone.waitForScreen("PageController");
            Phone.paint();
            Vector grid = (Vector) Phone.field(Phone.field(home, "iconGrid"), "items");
            for (int i = 0; !"a_bus".equals(Phone.field(grid.elementAt(i), "action")); i++) {
                Phone.press(Phone.RIGHT);
            }
            Phone.press(Phone.FIRE);   // 公交换乘
            Phone.waitForScreen("RouteScreen");
            Phone.paint();
            Phone.press(Phone.FIRE);   // 换乘起点
            Object stops = Phone.waitForScreen("RoundSearchScreen");
            assertEquals("附近的公交车站", title(stops));
            assertTrue(Drive.text(stops), Drive.text(stops).indexOf("建国门北") >= 0);   // 60 m from the start
            Phone.paint();
            Phone.press(Phone.FIRE);   // 选为起点: the nearest stop
            Object map = Phone.waitForScreen("RouteScreen");
            Phone.paint();
            Phone.invoke(Phone.invoke(map, "getMapCanvas"), "setCenter", Drive.point(11646000, 3990790));   // 国贸
            Phone.press(Phone.FIRE);   // 开始换乘
            final Object plans = Phone.waitForScreen("RoundSearchScreen");
            assertEquals("换乘方案", title(plans));
            String text = Drive.text(plans);
            assertTrue(text, text.indexOf("从 建国门北 到 国贸地铁站") >= 0 && text.indexOf("set(pn,'大北窑西')") >= 0);   // 1路 ends there
        } finally {
            server.stop();
        }
    }
}
