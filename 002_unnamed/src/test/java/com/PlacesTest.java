package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import server.AreaData;
import server.StandInServer;
import unnamed.Codec;

/**
 * Nearby search around the GPS fix, the map centre and a chosen centre, and the places that the server names.
 */
public class PlacesTest {

    /** A point of 建国门内大街 (map frame): the GPS fix. */
    private static final int X = 11643600, Y = 3990775;

    private StandInServer server;

    @Before
    public void start() throws Exception {
        StringBuffer track = new StringBuffer();
        double wx = X, wy = Y;
        // Inverts wgsToGcj by repetition: each round moves the WGS84 guess by how far its shifted
        // image misses X, Y. If the shift were a constant d, the guess X - d is reached in one
        // round.
        for (int k = 0; k < 4; k++) {   // the WGS84 point that the server's /ic/encr shifts onto X, Y
            int[] g = AreaData.wgsToGcj((int) Math.round(wx), (int) Math.round(wy));
            wx += X - g[0];
            wy += Y - g[1];
        }
        for (int i = 0; i < 60; i++) {
            // Latitude first, in degrees: 3990775 becomes 39.90775 and 11643600 becomes 116.436.
            track.append(wy / 1e5).append(',').append(wx / 1e5).append(';');
        }
        // Set before the phone starts and cleared in stop, so other tests get no track.
        System.setProperty("microedition.location.track", track.toString());
        server = StandInServer.start(0);
        Phone.start(server.getPort());
    }

    @After
    public void stop() {
        Phone.stop();
        server.stop();
        System.clearProperty("microedition.location.track");
    }

    @Test
    public void nearbySearchAroundTheGpsFixTheMapAndANewCentre() throws Exception {
        Object search = Screens.openSearch();
        Phone.key(Phone.DOWN);   // off the name field (its editor would take the soft key)
        Screens.menu("GPS定位");   // |gpsposition: the page again, around the fix (waiting for one)
        Screens.editor();
        Phone.command(javax.microedition.lcdui.Command.CANCEL);
        Object around = Screens.waitTitle("周边搜索", search);
        Object fix = Phone.field(Phone.midletClass("AppState").getField("gpsData").get(null), "point");
        // Codec.decode gives x then y.
        int[] at = Codec.decode(Screens.var(around, "ric"));
        assertEquals(Phone.field(fix, "x") + "," + Phone.field(fix, "y"), at[0] + "," + at[1]);
        assertTrue(AreaData.dist(at[0], at[1], X, Y) < 50);

        Screens.searchCategory("银行");   // /ls/rh: the server's places of the category, nearest first
        Vector hits = Screens.items("LabelItem");
        assertEquals(3, hits.size());
        assertTrue(Screens.text(hits.elementAt(0)).startsWith("1. 中国银行建国门支行  "));
        double last = 0;
        for (int i = 0; i < hits.size(); i++) {
            String t = Screens.text(hits.elementAt(i));
            // "1.2公里" reads as 1200, "850米" as 850: kilometres drop two characters and are scaled,
            // metres drop one.
            double d = t.endsWith("公里") ? 1000 * Double.parseDouble(t.substring(t.lastIndexOf(' ') + 1, t.length() - 2))
                    : Double.parseDouble(t.substring(t.lastIndexOf(' ') + 1, t.length() - 1));
            // Equal distances are allowed; only a farther place before a nearer one fails.
            assertTrue(t, d >= last);
            last = d;
        }
        Phone.key(Phone.FIRE);   // 地图查看: the place on the map
        Object map = Phone.waitForScreen("RouteScreen");
        Object canvas = Phone.invoke(map, "getMapCanvas");
        assertEquals("11643700,3990820", center(canvas));

        Screens.menu("更多", "周边搜索");   // the search page around the map's centre, named from the cache
        Screens.editor();
        Phone.command(javax.microedition.lcdui.Command.CANCEL);
        Object atPlace = Screens.waitTitle("周边搜索");
        assertEquals("9211c445b43e", Screens.var(atPlace, "ric"));
        assertEquals("中国银行建国门支行", Screens.var(atPlace, "pn"));

        Phone.key(Phone.DOWN);
        Screens.menu("更改中心");   // |mapbychangecenter(ric,pn): the map, the user moves it, 设为中心
        Object change = Phone.waitForScreen("RouteScreen");
        canvas = Phone.invoke(change, "getMapCanvas");
        Phone.key(Phone.LEFT);
        Phone.key(Phone.LEFT);
        String moved = center(canvas);
        Phone.key(Phone.FIRE);   // 设为中心: the server names the new centre, the search page is around it
        Screens.editor();
        Phone.command(javax.microedition.lcdui.Command.CANCEL);
        Object newCentre = Screens.waitTitle("周边搜索", atPlace);
        String[] xy = moved.split(",");
        // The centre after moving, encoded as the program encodes it for ric.
        String ic = Codec.encode(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
        assertEquals(ic, Screens.var(newCentre, "ric"));
        // The place name is the second comma field of the server's answer.
        assertEquals(locationInfo(ic).split(",")[1], Screens.var(newCentre, "pn"));
    }

    @Test
    public void detailsShowWhatTheServerNamesThePoint() throws Exception {
        Screens.openSearch();
        Screens.searchCategory("景点");
        Phone.key(Phone.FIRE);   // 地图查看: 古观象台, named from the page (cached)
        Object canvas = Phone.invoke(Phone.waitForScreen("RouteScreen"), "getMapCanvas");
        Screens.menu("查看详细");
        waitMessage(canvas, "古观象台\r东城区东裱褙胡同2号\r010-65265010");
        Phone.key(53);   // a key closes it (5: no command of its own)

        Phone.key(Phone.RIGHT);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.UP);
        String[] xy = center(canvas).split(",");
        // Asked of the server directly, to know what the program must show for the moved centre.
        String[] info = locationInfo(Codec.encode(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]))).split(",");
        Screens.menu("查看详细");   // not cached: locationInfoUrl
        // Name, address and, when the answer has a fourth field, that too, joined by \r as the
        // message shows them.
        waitMessage(canvas, info[1] + "\r" + info[2] + (info.length > 3 ? "\r" + info[3] : ""));
    }

    @Test
    public void anEmptyAnswerToStartNavigationShowsTheFailure() throws Exception {
        Screens.openSearch();
        Screens.searchCategory("银行");
        // Needs a public no-argument constructor.
        Object handler = Phone.midletClass("NetworkResponseHandler").newInstance();   // a place's 开始导航: /navi/pay
        Phone.invoke(handler, "onResponse", new byte[0], null);   // answered with no body
        assertEquals("网络连接失败", Phone.field(Phone.waitForScreen("AlertScreen"), "detail"));
    }

    private static String center(Object canvas) {
        Object p = Phone.invoke(canvas, "getCenter");
        return Phone.field(p, "x") + "," + Phone.field(p, "y");
    }

    private static void waitMessage(final Object canvas, final String text) {
        Phone.waitFor("message " + text, new Phone.Condition() {
            public boolean holds() {
                return text.equals(Phone.field(canvas, "message"));
            }
        });
    }

    /** The server's answer for a point, asked directly. */
    private String locationInfo(String ic) throws Exception {
        InputStream in = new URL("http://127.0.0.1:" + server.getPort() + "/ls/info?ic=" + ic).openStream();
        byte[] b = new byte[4096];
        int n = 0;
        // The loop also stops when the buffer is full, since read of 0 bytes returns 0, so answers
        // longer than 4096 bytes are cut there.
        for (int k; (k = in.read(b, n, b.length - n)) > 0; ) {
            n += k;
        }
        in.close();
        return new String(b, 0, n, "UTF-8");
    }
}
