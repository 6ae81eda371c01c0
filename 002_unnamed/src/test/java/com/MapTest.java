/*
 * Drives the program's map screen end to end against the in-process server, one test per
 * behaviour, reading state by reflection through Phone and judging the drawing by counting exact
 * RGB values in the painted 240 x 320 screen. Each test first calls start() or openMap(), which
 * sets the server field that stop() tears down, and most then wait with Phone.waitFor until a
 * repaint shows the expected colour in enough pixels. The helpers below convert between map units
 * and screen pixels, read style colours from the loaded style archive, and build a traffic road
 * set by hand.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

import server.AreaData;
import server.MapCompiler;
import server.StandInServer;

/**
 * The map of 畅易行, one test a job, through the map screen (RouteScreen and its canvas) as the
 * program opens it, against the in-process replacement server.
 */
public class MapTest {

    /**
     * The two background colours of the map; tests count them to tell which style is shown.
     */
    private static final int NIGHT = 0x565269;
    private static final int DAY = 0xF3F3FB;

    private StandInServer server;

    @After
    public void stop() {
        Phone.stop();
        server.stop();
        // Clears the replayed GPS track so that the property carMarkerAtTheReportedPosition sets
        // does not reach later tests.
        System.clearProperty("microedition.location.track");
    }

    @Test
    public void mapDataOfTheServerIsDrawnInItsStyles() throws Exception {
        Object view = openMap(1);
        Object channel = channel(view);
        Object styles = Phone.field(channel, "style");
        Vector layers = (Vector) Phone.field(channel, "layers");
        StringBuffer sections = new StringBuffer();
        for (int i = 0; i < layers.size(); i++) {
            Object layer = layers.elementAt(i);
            // Only vector layers carry titles and rules; any other layer is skipped.
            if (!layer.getClass().getSimpleName().equals("VectorLayer")) {
                continue;
            }
            sections.append(Phone.field(layer, "title")).append(' ');
            Object[] rules = (Object[]) Phone.field(layer, "rules");
            for (int j = 0; j < rules.length; j++) {   // each rule's shape style and label style is in the archive
                assertNotNull(Phone.invoke(styles, "findEntry", Phone.field(rules[j], "shapeStyle")));
                int label = ((Integer) Phone.field(rules[j], "labelStyle")).intValue();
                if (label != 0) {
                    assertEquals((byte) 4, Phone.field(Phone.field(Phone.invoke(styles, "findEntry", label), "header"), "mode"));
                }
            }
        }
        assertEquals("兴趣点 地名 道路 铁路 面状 ", sections.toString());   // the sections of the server's pak0
        // Road style 200001 at the current scale gives the inner colour to look for among the tile
        // pixels.
        final int road = roadColour(styles, 200001, scale(view));
        Phone.waitFor("the tiles' roads", new Phone.Condition() {
            public boolean holds() {
                return count(pixels(), road) > 200;   // 建国门南/北大街 across the screen
            }
        });
    }

    @Test
    public void mapByChangeCenterShowsThePointWithItsPopup() throws Exception {
        start();
        Screens.openSearch();
        Phone.press(Phone.DOWN);   // off the name field (its editor would take the soft key)
        Screens.menu("更改中心");   // |mapbychangecenter(ric,pn)
        Object page = Phone.waitForScreen("RouteScreen");
        Object view = view();
        Object marker = Phone.field(view, "startMarker");
        // The centre must equal the map point decoded from the last place code the program stored.
        int[] ric = AreaData.decode((String) stat("AppState", "lastIcode"));
        assertEquals("我的位置", Phone.invoke(marker, "getLabel"));
        assertEquals(ric[0], Phone.field(Phone.invoke(view, "getCenter"), "x"));
        assertEquals(ric[1], Phone.field(Phone.invoke(view, "getCenter"), "y"));
        assertEquals("设为中心", Phone.field(Phone.field(Phone.field(page, "menu"), "rightItem"), "label"));   // callback menu
        assertTrue(count(pixels(), 0x2E496F) > 500);   // the popup above the point
        Phone.press('1');   // 1:10000, where the areas' names show
        Object styles = Phone.field(channel(view), "style");
        // Text colour of label style 400030 and fill colour of area style 100003 at 1:10000; both
        // are masked to RGB so that they compare with count().
        Object name = Phone.invoke(Phone.invoke(styles, "findEntry", 400030), "findElement", 10000);
        final int text = ((Integer) Phone.field(Phone.field(name, "header"), "textColor")).intValue() & 0xFFFFFF;
        final int building = ((Integer) Phone.field(Phone.field(Phone.invoke(Phone.invoke(styles, "findEntry", 100003),
                "findElement", 10000), "style"), "fillColor")).intValue() & 0xFFFFFF;
        Phone.waitFor("areas and their names", new Phone.Condition() {
            public boolean holds() {
                int[] px = pixels();
                return count(px, text) > 50 && count(px, building) > 300;   // 中国社会科学院, 古观象台
            }
        });
    }

    @Test
    public void arrowsPanKeysZoomHeadingUpAnd3D() throws Exception {
        Object view = openMap(1);
        int x0 = center(view)[0];
        int scale = scale(view);
        Phone.press(Phone.RIGHT);   // a quarter of the screen east
        // A quarter of 240 pixels is 60 pixels, at N/4000 units each, widened by 1/cos(latitude)
        // since y/1e5 is degrees: at 1:20000 and y 3990775, 60 × 5 = 300, / 0.767 ≈ 391 units,
        // with 5 % tolerance.
        double units = 60.0 * scale / 4000 / Math.cos(Math.toRadians(center(view)[1] / 1e5));
        assertEquals(units, changed(view, "getCenter", x0) - x0, units / 20);
        Phone.press('1');
        assertEquals(10000, changed(view, "getScale", scale));   // 1:20000 lies between 25000 and 10000
        Phone.press('3');
        assertEquals(25000, changed(view, "getScale", 10000));
        Phone.press('#');
        assertEquals(50000, changed(view, "getScale", 25000));

        int[] c = center(view);
        Phone.invoke(Phone.screen(), "showTransferPageAlt");   // guidance: heading up, the car below the middle
        Phone.invoke(Phone.screen(), "onStatus", 90, "建国门外大街", 0, 100, 0, 900);   // heading east
        // After showTransferPageAlt and a heading of 90, a point 500 units east must sit on the
        // centre column (120 ± 1) and above row 210, and in browsing a point 500 units north must
        // sit above row 130.
        int[] east = screenOf(view, c[0] + 500, c[1]);
        assertEquals(120, east[0], 1);
        assertTrue(east[1] < 240 - 30);   // east is up
        Phone.invoke(Phone.screen(), "showMainMenu");   // browsing: north up again
        int[] north = screenOf(view, c[0], c[1] + 500);
        assertEquals(120, north[0], 1);
        assertTrue(north[1] < 160 - 30);

        Phone.invoke(Phone.screen(), "showTransferPageAlt");
        Phone.press(Phone.FIRE);   // 3D模式
        assertEquals(20, changed(Phone.field(view, "mapCamera"), "getTilt", 0));
        Phone.invoke(view, "refresh");
        Phone.paint();
        // Reads the view's own buffer, not the screen, so the guidance bar drawn over it does not
        // hide the horizon.
        int[] px = new int[240 * 320];   // the map as rendered, under the guidance bar
        ((Image) Phone.field(view, "buffer")).getRGB(px, 0, 240, 0, 0, 240, 320);
        int sky = px[0];
        // A background colour of -1 is taken as the day style and anything else as night.
        assertEquals(((Integer) Phone.invoke(channel(view), "getBackgroundColor")).intValue() == -1 ? DAY : NIGHT,
                sky & 0xFFFFFF);
        // The top 36 rows must be all sky, while fewer than 250 rows' worth of sky pixels show
        // that the map fills the rest.
        for (int i = 0; i < 240 * 36; i++) {
            assertEquals("nothing above the horizon", sky, px[i]);
        }
        assertTrue(count(px, sky) < 240 * 250);   // the map below it
    }

    @Test
    public void markersOfASearchWithPopupCentreMarkerAndAll() throws Exception {
        start();
        Screens.openSearch();
        Screens.searchCategory("酒店");
        Phone.press(Phone.FIRE);   // 地图查看: |mapbyguide(ric,ic,pn,pa,pt)
        Phone.waitForScreen("RouteScreen");
        Object view = view();
        assertEquals("长富宫饭店", Phone.invoke(Phone.field(view, "startMarker"), "getLabel"));
        Object centre = Phone.field(view, "endMarker");
        assertEquals("中心点", Phone.invoke(centre, "getLabel"));
        // Zooming out from 1:20000 brings the search centre onto the screen; changed() waits until
        // the new scale has been applied.
        Phone.press('3');   // out, so that the search centre (753 m away) shows too
        changed(view, "getScale", 20000);
        int[] p = screenOf(view, ((Integer) Phone.invoke(centre, "getX")).intValue(),
                ((Integer) Phone.invoke(centre, "getY")).intValue());
        int[] px = pixels();
        // Three rows above the centre marker's point the image's colour must show, since the
        // image's foot sits on the point.
        assertEquals(0xC03090, px[(p[1] - 3) * 240 + p[0]] & 0xFFFFFF);   // /center.png, its foot on the point
        assertTrue(count(px, 0x2E496F) > 500);   // and the place's popup

        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForScreen("RoundSearchScreen");
        Screens.menu("全部标注");   // |lmap(mk)
        Phone.waitForScreen("RouteScreen");
        // The overlay is read once; the wait then polls it until the markers from |lmap(mk) are
        // set.
        final Object overlay = Phone.invoke(view(), "getOverlay");
        Phone.waitFor("the markers", new Phone.Condition() {
            public boolean holds() {
                return Phone.field(overlay, "stops") != null;
            }
        });
        assertEquals(4, ((Object[]) Phone.field(overlay, "stops")).length);   // the four hotels
    }

    @Test
    public void carMarkerAtTheReportedPosition() throws Exception {
        StringBuffer track = new StringBuffer();
        // Sixty "lat,lon;" positions moving east by 0.00002 degrees each, replayed by the location
        // provider from the system property.
        for (int i = 0; i < 60; i++) {
            track.append("39.90636,").append(116.4370 + i * 0.00002).append(';');
        }
        System.setProperty("microedition.location.track", track.toString());
        final Object view = openMap(1);
        Phone.waitFor("the car", new Phone.Condition() {
            public boolean holds() {
                return ((Integer) Phone.field(Phone.field(view, "carPosition"), "x")).intValue() != 0;
            }
        });
        Thread.sleep(1000);
        Object car = Phone.field(view, "carPosition");
        int x = ((Integer) Phone.field(car, "x")).intValue();
        int y = ((Integer) Phone.field(car, "y")).intValue();
        // 116.4370 and 39.90636 scaled by 1e5 give 11643700 and 3990636; 1000 units leave room for
        // the map's offset and for how far the car has moved.
        assertTrue(Math.abs(x - 11643700) < 1000 && Math.abs(y - 3990636) < 1000);   // WGS84 and the map's offset
        Phone.invoke(view, "refresh");
        int[] p = screenOf(view, x, y);
        // A pixel 5 right of and 5 below the car's point must be the car image's colour.
        assertEquals(0xD03030, pixels()[(p[1] + 5) * 240 + p[0] + 5] & 0xFFFFFF);   // /car.png, 20 x 20 around it
    }

    @Test
    public void scaleBarShowsTheDistanceOfMapScale() throws Exception {
        Object view = openMap(1);
        Phone.press('1');
        assertEquals(10000, changed(view, "getScale", 20000));
        // 100 m (MapScale's distance of 1:10000) is 100 / 1.1132 units; at 1:N a pixel is N / 4000 units
        int length = (int) (100 * 4000.0 / (10000 * 1.1132));
        int[] px = pixels();
        int row = -1;
        // Searches rows 200 to 319 for a black run starting at x 6 of exactly length + 1 pixels;
        // row stays -1 if none matches.
        for (int y = 200; y < 320 && row < 0; y++) {
            if (run(px, y, 6) == length + 1) {
                row = y;
            }
        }
        assertTrue("a black bar of " + (length + 1) + " pixels", row > 0);
        // Four rows above the bar, over its middle, must be white.
        assertEquals(0xFFFFFF, px[(row - 4) * 240 + 6 + length / 2] & 0xFFFFFF);
    }

    @Test
    public void dayAndNightByTheClockAndByTheSetting() throws Exception {
        Object view = openMap(1);
        // getCurrentStyle() returning 1 means the day style; the automatic setting picks it by the
        // clock.
        boolean day = ((Integer) Phone.invoke(Phone.midletClass("AppState"), "getCurrentStyle")).intValue() == 1;
        assertTrue(count(pixels(), day ? DAY : NIGHT) > 240 * 100);   // 自动
        Phone.press(Phone.SOFT_RIGHT);   // 后退
        Phone.waitForScreen("PageController");
        for (int i = 1; i < 6; i++) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.FIRE);   // 系统设置
        Phone.waitForScreen("SettingsScreen");
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);   // 地图白天黑夜显示
        Phone.press(Phone.DOWN);
        // The list cursor needs one more step down when the current style is day, so FIRE selects
        // the opposite style.
        if (day) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);   // the other of 白天, 黑夜
        Phone.press(Phone.SOFT_LEFT);   // 保存
        Phone.waitForScreen("PageController");
        // Moves the grid focus back by the same five steps before opening the map again.
        for (int i = 1; i < 6; i++) {
            Phone.press(Phone.LEFT);
        }
        Phone.press(Phone.FIRE);   // 地图浏览
        Phone.waitForScreen("RouteScreen");
        // mapStyle becomes 2 after switching away from day and 1 after switching away from night.
        assertEquals(day ? 2 : 1, stat("AppState", "mapStyle"));
        assertTrue(count(pixels(), day ? NIGHT : DAY) > 240 * 100);
        Object styles = Phone.field(channel(view), "style");
        final int road = roadColour(styles, 200001, scale(view));
        assertEquals(day ? 0xB07A20 : 0xFFC34D, road);   // the road of /n.bin or /d.bin
        Phone.waitFor("the roads in that style", new Phone.Condition() {
            public boolean holds() {
                return count(pixels(), road) > 200;
            }
        });
    }

    @Test
    public void trafficOfTheServerColoursTheRoadSetsEveryInterval() throws Exception {
        // With under 60 s left before the server's next 5-minute step, waits past it so that the
        // status recomputed below matches the one the phone fetched; e.g. 30 s left means a sleep
        // of 30100 ms.
        long toNextStep = 300000 - System.currentTimeMillis() % 300000;   // the server's status steps every 5 min
        if (toNextStep < 60000) {
            Thread.sleep(toNextStep + 100);
        }
        start();
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);   // 实时路况: /tmc/bj
        Phone.waitForScreen("RouteScreen");
        final Object updates = Phone.field(stat("AppState", "session"), "updates");
        Phone.waitFor("the traffic", new Phone.Condition() {
            public boolean holds() {
                return Phone.field(updates, "data") != null;
            }
        });
        // Recomputes the server's status from the bundled data at the current time, one line per
        // road.
        String status = new MapCompiler(new AreaData(AreaData.bundled(), 0)).trafficStatus(System.currentTimeMillis());
        byte[] data = (byte[]) Phone.field(updates, "data");
        String codes = "?ABCZ";
        String[] lines = status.split("\r");
        // The code letters index "?ABCZ" from 0 to 4; e.g. a line "7,B?A" gives f 2 and l 1, so
        // data[7] must be 0x12.
        for (int i = 0; i < lines.length; i++) {   // "id,F?L": F in the low nibble (T1j sets), L in the high one
            int id = Integer.parseInt(lines[i].substring(0, lines[i].indexOf(',')));
            int f = codes.indexOf(lines[i].charAt(lines[i].length() - 3));
            int l = codes.indexOf(lines[i].charAt(lines[i].length() - 1));
            assertEquals(lines[i], l << 4 | f, data[id]);
        }
        Phone.invoke(Phone.screen(), "refreshMap");
        int theme = ((Integer) Phone.invoke(Phone.midletClass("AppState"), "getCurrentStyle")).intValue();
        assertTrue(count(pixels(), theme == 1 ? 0x03BD11 : 0x237E29) > 100);   // free roads green
        int green = count(pixels(), theme == 1 ? 0x03BD11 : 0x237E29);
        int[] c = center(view());
        // Bands 5 to 9 each get tile key band + "01" holding the same hand-built set with road
        // 9999.
        for (int band = 5; band <= 9; band++) {   // after each band's sets T00, T10: one road of 200 points past 16 KB
            ((java.util.Hashtable) Phone.field(updates, "tiles")).put(band + "01", longRoadSet(c[0], c[1]));
        }
        data = (byte[]) Phone.field(updates, "data");
        // 0x33 puts code 3 in both nibbles, the value the assertion below expects to draw as free.
        data[9999] = 0x33;   // free
        Phone.invoke(Phone.screen(), "refreshMap");
        assertTrue(count(pixels(), theme == 1 ? 0x03BD11 : 0x237E29) > green + 300);   // 160 pixels of it

        // With an interval of 2, the gap between the second and third polls must fall between 2000
        // and 4000 ms; the first poll is not timed, as it can come from the earlier schedule.
        Phone.midletClass("AppState").getField("refreshInterval").setInt(null, 2);   // as 系统设置 sets it
        Thread.sleep(2100);
        Phone.invoke(updates, "ensureLoaded");
        long[] polls = new long[3];
        for (int i = 0; i < 3; i++) {
            final long last = ((Long) Phone.field(updates, "lastUpdate")).longValue();
            Phone.waitFor("a poll", new Phone.Condition() {
                public boolean holds() {
                    return ((Long) Phone.field(updates, "lastUpdate")).longValue() != last;
                }
            });
            polls[i] = ((Long) Phone.field(updates, "lastUpdate")).longValue();
        }
        assertTrue(polls[2] - polls[1] >= 2000 && polls[2] - polls[1] < 4000);
    }

    @Test
    public void newerMapDataReplacesPak0AndClearsTheTiles() throws Exception {
        Object view = openMap(1);
        // The tile key packs x >> 11, y >> 11 shifted by 20 and level 4 shifted by 40: 11644371 >>
        // 11 = 5685 and 3990775 >> 11 = 1948.
        final String tile = String.valueOf((long) (11644371 >> 11) | (long) (3990775 >> 11) << 20 | 4L << 40);
        final Object navmap = Phone.invoke(Phone.midletClass("NavMapFile"), "getInstance");
        Phone.waitFor("the stored tile", new Phone.Condition() {
            public boolean holds() {
                return Phone.invoke(navmap, "load", tile) != null;
            }
        });
        Phone.stop();
        // The newer data is the bundled data with a later stamp and one extra node and road
        // appended, so its compiled pak0 differs from the stored one.
        byte[] newer = (new String(AreaData.bundled(), "UTF-8").replaceFirst("stamp \\S+", "stamp 2030-01-01T00:00:00Z")
                + "node NEW1 11643900 3990450\nroad 新建南街 3 0 NEW1 JGM\n").getBytes("UTF-8");
        server.setData(newer);
        Phone.restart(server.getPort());
        Phone.waitForScreen("PageController");
        final Object store = Phone.invoke(Phone.midletClass("NavMapFile"), "getInstance");
        // The expected pak0 is compiled from the same bytes the server now serves, so a
        // byte-for-byte match proves the download replaced it.
        final byte[] pak0 = new MapCompiler(new AreaData(newer, 0)).pak0();
        Phone.waitFor("the newer pak0", new Phone.Condition() {
            public boolean holds() {
                return java.util.Arrays.equals(pak0, (byte[]) Phone.invoke(store, "load", "pak0"));
            }
        });
        // Replacing pak0 must remove the tile stored before the restart and set the update_pak0
        // flag to "yes".
        assertEquals(null, Phone.invoke(store, "load", tile));
        Object sys = Phone.invoke(Phone.midletClass("SystemStore"), "getInstance");
        assertEquals("yes", new String((byte[]) Phone.invoke(sys, "load", "update_pak0"), "UTF-8"));
    }

    // ---- the program as it starts and opens the map

    private void start() throws Exception {
        server = StandInServer.start(0);
        Phone.start(server.getPort());
        Phone.waitForScreen("PageController");
        // Painting once lets the grid take the focus, so that the key presses that follow move it.
        Phone.paint();   // the grid takes the focus
    }

    /** 地图浏览 from the home page (its grid item i). */
    private Object openMap(int item) throws Exception {
        start();
        for (int i = 0; i < item; i++) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.FIRE);
        Phone.waitForScreen("RouteScreen");
        return view();
    }

    /** Waits until a value of the view (its scale, its centre's x) is not the one before the key, and returns it. */
    private static int changed(final Object view, final String getter, final int before) {
        // A one-element array carries the value read inside the anonymous Condition out to the
        // caller.
        final int[] now = new int[1];
        Phone.waitFor(getter + " to change", new Phone.Condition() {
            public boolean holds() {
                Object v = Phone.invoke(view, getter);
                // A getter returning an Integer (the scale) is used as is; any other result is
                // taken as a point and its x is compared.
                now[0] = v instanceof Integer ? ((Integer) v).intValue() : ((Integer) Phone.field(v, "x")).intValue();
                return now[0] != before;
            }
        });
        return now[0];
    }

    private static Object view() throws Exception {
        // The map view is the tracking session held by the session in AppState; channel() returns
        // its mapCamera field.
        return Phone.field(stat("AppState", "session"), "trackingSession");
    }

    private static Object channel(Object view) {
        return Phone.field(view, "mapCamera");
    }

    private static Object stat(String cls, String name) throws Exception {
        return Phone.midletClass(cls).getField(name).get(null);
    }

    private static int scale(Object view) {
        return ((Integer) Phone.invoke(view, "getScale")).intValue();
    }

    private static int[] center(Object view) {
        Object c = Phone.invoke(view, "getCenter");
        return new int[] { ((Integer) Phone.field(c, "x")).intValue(), ((Integer) Phone.field(c, "y")).intValue() };
    }

    /** Where a map point shows on the screen, by the frame's transform. */
    private static int[] screenOf(Object view, int x, int y) throws Exception {
        // Paints first so that the transform used by geoToScreen is the one of the latest frame.
        Phone.paint();
        Object p = Phone.midletClass("MapPoint").getConstructor(int.class, int.class).newInstance(x, y);
        Object s = Phone.midletClass("IntPoint").getConstructor().newInstance();
        Phone.invoke(view, "geoToScreen", p, s);
        return new int[] { ((Integer) Phone.field(s, "x")).intValue(), ((Integer) Phone.field(s, "y")).intValue() };
    }

    /** A traffic road set (as MapCompiler.roadSet writes it) of road 9999 alone: 200 points, 4 units apart, due
     *  east from 400 units west and 300 north of (x, y), at the offset 16436, past the 16 KB of a 7-bit flag. */
    private static byte[] longRoadSet(int x, int y) {
        // Capacity 16837: the points start at offset 16436, after one count byte and 200 points of
        // 2 bytes each.
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(16436 + 1 + 400);
        b.putShort((short) 0).put((byte) 9).put((byte) 2).putShort((short) 1).putShort((short) b.capacity());
        b.putInt(x - 1000).putInt(y + 1000).putInt(x + 1000).putInt(y - 1000).put(new byte[16]);
        // The offset is written as two bytes: 16436 >> 8 = 64, shifted left once to 128, then
        // 16436 & 0xFF = 52.
        b.putShort((short) 9999).put((byte) (16436 >> 8 << 1)).put((byte) 16436);
        // Offsets from the box corner (x - 1000, y + 1000), with y counted downward: 600 and 1300
        // give x - 400 and y - 300, and 1396 = 600 + 199 × 4 is the last point.
        b.putShort((short) 600).putShort((short) 1300).putShort((short) 1396).putShort((short) 1300);
        b.position(16436);
        b.put((byte) 200);
        for (int i = 0; i < 200; i++) {
            b.put((byte) i).put((byte) 0);
        }
        return b.array();
    }

    /** The inner line colour of a line style at a scale. */
    private static int roadColour(Object styles, int code, int scale) {
        Object element = Phone.invoke(Phone.invoke(styles, "findEntry", code), "findElement", scale);
        // Element item 1 holds the inner line colour, masked to RGB for comparing with pixels.
        return ((Integer) Phone.field(((Object[]) Phone.field(element, "items"))[1], "fillColor")).intValue() & 0xFFFFFF;
    }

    private static int[] pixels() {
        // Copies the whole freshly painted 240 x 320 screen into one int per pixel, row by row.
        Image image = Phone.paint();
        int[] px = new int[240 * 320];
        image.getRGB(px, 0, 240, 0, 0, 240, 320);
        return px;
    }

    private static int count(int[] px, int colour) {
        int n = 0;
        for (int i = 0; i < px.length; i++) {
            // The alpha byte is masked off so that only the RGB value is compared.
            if ((px[i] & 0xFFFFFF) == colour) {
                n++;
            }
        }
        return n;
    }

    /** The length of the black run in row y from x. */
    private static int run(int[] px, int y, int x) {
        int n = 0;
        // Counts from x until the right edge or the first pixel that is not black.
        while (x + n < 240 && (px[y * 240 + x + n] & 0xFFFFFF) == 0) {
            n++;
        }
        return n;
    }
}
