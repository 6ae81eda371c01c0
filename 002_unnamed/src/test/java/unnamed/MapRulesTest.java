package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The rules under the map: the transform between the map and the screen and back, the scale levels, the
 * style lookup.
 */
public class MapRulesTest {

    private static final int X = 11644371, Y = 3990775;   // 建国门

    @Test
    public void mapToScreenAndBackNorthUpHeadingUpAndTilted() {
        MapTransform t = view(0, 0, 160);   // 1200 x 1600 units on 240 x 320 pixels: 5 units a pixel
        assertScreen(t, X, Y, 120, 160);
        // 500 units are 100 pixels: x is 120 + 100 and y is 160 - 100.
        assertScreen(t, X + 500, Y + 500, 220, 60);   // east right, north up
        assertBack(t, 30, 40);

        t = view(90, 0, 240);   // heading east, the car below the middle
        assertScreen(t, X, Y, 120, 240);
        // Heading east, 500 units east gives y 240 - 100, and 500 units north gives x 120 - 100.
        assertScreen(t, X + 500, Y, 120, 140);   // east up
        assertScreen(t, X, Y + 500, 20, 240);   // north left
        assertBack(t, 200, 100);

        t = view(0, 20, 240);   // 3D: the look-at point stays, what lies ahead shrinks toward the horizon
        assertScreen(t, X, Y, 120, 240);
        int[] near = screen(t, X, Y + 100), far = screen(t, X, Y + 1000);
        // far[1] > 38 means that even 1000 units ahead stays below the top 12% of the 320 rows.
        assertTrue(near[1] < 240 && far[1] < near[1] && far[1] > 320 * 12 / 100);
        // Straight ahead keeps its x within one pixel.
        assertTrue(Math.abs(far[0] - 120) <= 1);
        assertBack(t, 100, 90);   // where a pixel is not much more than a flat one
    }

    @Test
    public void scaleLevelsDataLevelsAndScaleBarDistances() {
        // Each level's own distance gives that level back.
        for (int i = 0; i < 18; i++) {
            assertEquals(i, MapScale.getZoomLevel(MapScale.scaleDistances[i]));
        }
        assertEquals(9, MapScale.getZoomLevel(20000));   // between 1:25000 and 1:10000, the coarser
        assertEquals(10, MapScale.getZoomLevel(10001));   // much closer to the finer one
        // Past either end, the level is held at 0 or 17.
        assertEquals(0, MapScale.getZoomLevel(60000000));
        assertEquals(17, MapScale.getZoomLevel(10));
        assertEquals(4, MapScale.getPrecision(MapScale.getZoomLevel(20000)));   // data level of the tiles
        assertEquals(0, MapScale.getPrecision(MapScale.getZoomLevel(2500)));
        assertEquals(25000, MapScale.getScaleDistance(9));   // the bar: 250 m
        // highDensity is static, so the finally puts it back and later tests see the default.
        MapScale.highDensity = true;
        try {
            assertEquals(10, MapScale.getZoomLevel(15000));
            assertEquals(15000, MapScale.getScaleDistance(10));
        } finally {
            MapScale.highDensity = false;
        }
    }

    @Test
    public void stylesByCodeAndScaleFromDayAndNightArchives() {
        StyleArchive day = new StyleArchive("/d.bin", "/");
        StyleArchive night = new StyleArchive("/n.bin", "/");
        StyleEntry road = day.findEntry(200001);   // 道路 class 1
        assertEquals(2, road.header.mode);
        LineStyle near = (LineStyle) road.findElement(2500), far = (LineStyle) road.findElement(50000);
        assertEquals(9, near.items[0].offset);   // outline and inner line, wider when near
        assertEquals(6, near.items[1].offset);
        assertEquals(3, far.items[0].offset);
        assertEquals(1, far.items[1].offset);
        // & 0xFFFFFF drops the top byte, so only the low 24 bits of the colour are compared.
        assertEquals(0xFFC34D, near.items[1].fillColor & 0xFFFFFF);
        assertEquals(0xB07A20, ((LineStyle) night.findEntry(200001).findElement(2500)).items[1].fillColor & 0xFFFFFF);
        assertEquals(0x9EC7F3, ((AreaStyle) day.findEntry(100001).findElement(20000)).style.fillColor & 0xFFFFFF);
        assertEquals(0x1E3A5A, ((AreaStyle) night.findEntry(100001).findElement(20000)).style.fillColor & 0xFFFFFF);
        TextStyle label = (TextStyle) day.findEntry(400021).findElement(10000);
        assertEquals(TextRecord.HZK_FONT_SIZE, label.header.fontSize);   // HZK12
        assertEquals(1, label.header.labelFlags);   // along the line
        assertEquals("poi_food", ((IconStyle) day.findEntry(300001).findElement(2500)).header.iconName);
        // An unknown code gives null.
        assertNull(day.findEntry(123));
    }

    // ---- transform

    private static MapTransform view(int heading, int tilt, int lookAtY) {
        MapTransform t = new MapTransform();
        // The map box runs from X - 600 to X + 600, and from Y + 800 at the top to Y - 800 at the
        // bottom.
        t.setup(new Bounds3(X - 600, Y + 800, X + 600, Y - 800), new Bounds3(0, 0, 240, 320), new IntPoint(120, lookAtY),
                heading, tilt);
        return t;
    }

    private static int[] screen(MapTransform t, int x, int y) {
        IntPoint p = new IntPoint();
        t.transformPoint(new MapPoint(x, y), p);
        return new int[] { p.x, p.y };
    }

    private static void assertScreen(MapTransform t, int x, int y, int sx, int sy) {
        int[] p = screen(t, x, y);
        assertTrue(p[0] + "," + p[1], Math.abs(p[0] - sx) <= 2 && Math.abs(p[1] - sy) <= 2);   // int rounding
    }

    /** A screen point to the map and back lands on itself. */
    private static void assertBack(MapTransform t, int sx, int sy) {
        MapPoint geo = new MapPoint();
        t.transform(new IntPoint(sx, sy), geo);
        assertScreen(t, geo.x, geo.y, sx, sy);
    }

    // ---- labels, clipping

    @Test
    public void labelsDrawnWhereTheBoardPlacesThem() {
        TextStyle style = new TextStyle();
        style.header.fontSize = 12;   // HZK12
        style.header.frameStyle = 3;   // in a box
        Recorder r = new Recorder();
        LayoutBoard board = new LayoutBoard();
        board.drawTextRun(r, new IntPoint(50, 60), "建国门", 3, style);
        Rect box = r.boxes.get(0);
        // Three characters of 12 pixels need a box at least 36 by 12.
        assertTrue(box.width + "x" + box.height, box.width >= 36 && box.height >= 12);

        Rect all = new Rect();
        all.width = 240;
        all.height = 320;
        board.setBounds(all);
        board.resetBuffer();
        Configuration twoLines = new Configuration();   // 建国 over 门内, 14 pixels a line
        twoLines.origin = new IntPoint(10, 100);
        twoLines.label = "建国门内";
        twoLines.rowCount = 4;
        twoLines.pageSize = 2;
        twoLines.pageIndex = 2;
        twoLines.columnCount = 14;
        twoLines.startTime = twoLines.endTime = 28;
        twoLines.source = style;
        board.elements.addElement(twoLines);
        // Drops the text of the run above, so index 0 is the board's first line.
        r.texts.clear();
        board.render(r);
        assertEquals(99, r.texts.get(0).y);   // the first line at the top of its place
        // The second line sits one line height lower: 99 + 14.
        assertEquals(113, r.texts.get(1).y);

        Layout fourInTwo = new Layout(all, "建国门内", 4, 12, 12, null, null, 2);
        fourInTwo.recalculate();
        // Four characters in a 2 by 2 block.
        assertEquals(2, fourInTwo.rows);
        assertEquals(2, fourInTwo.columns);
        // This passes as long as placeAt does not throw.
        new Layout().placeAt(4);   // an empty layout has empty bounds
    }

    @Test
    public void polygonClippedToTheBoxAtan2OfTheOriginAndACacheWithoutCapacity() {
        // Room for more vertices than the three given, since clipping can add some.
        MapPoint[] out = new MapPoint[8];
        int n = GeometryUtil.clipPolygon(new BoundingBox(0, 0, 100, 100),
                new MapPoint[] { new MapPoint(50, 50), new MapPoint(170, 50), new MapPoint(50, 170) }, 3, out);
        // The long side, x + y = 220, passes beyond (100, 100), so the whole square from 50 to 100
        // lies inside.
        assertEquals(4, n);   // the part of the triangle in the box: a square, one vertex more
        assertEquals(" ( 50 , 50 )  ( 100 , 50 )  ( 100 , 100 )  ( 50 , 100 ) ", out[0] + "" + out[1] + out[2] + out[3]);
        // This must be 0, not NaN or an exception.
        assertEquals(0.0, TrigMath.atan2(0, 0), 0.0);
        LruCache points = new LruCache();   // made without a capacity
        points.add("a");
        assertEquals("a", points.get(0));
    }

    /** Keeps where the text and the filled boxes go instead of drawing them. */
    private static class Recorder extends ShapeRenderer {
        final List<IntPoint> texts = new ArrayList<IntPoint>();
        final List<Rect> boxes = new ArrayList<Rect>();

        public void drawText(IntPoint p, String s, byte font, int n, boolean halo, int colour, int haloColour) {
            // Copies the point, so a later change to p does not alter what was kept.
            texts.add(new IntPoint(p.x, p.y));
        }

        public void fillRectangle(Rect rect) {
            boxes.add(rect);
        }

        public void drawRectangle(Rect rect) {
        }

        public void setStrokeParams(int color, int strokeMode, int lineStyle, byte[] pattern) {
        }

        public void setFillParams(int fillColor, int outlineMode, byte[] pattern) {
        }

        public void setFillColor(int color) {
        }
    }
}
