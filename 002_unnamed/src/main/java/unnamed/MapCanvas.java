package unnamed;

/**
 * The surface the layers draw on: map coordinates go through the transform to the screen and
 * are drawn by the shape renderer, inside the viewport set for the frame.
 */
public class MapCanvas {
    private MapTransform transform;
    private ShapeRenderer renderer;
    /** The map area of the frame. */
    private BoundingBox bounds = new BoundingBox();
    /** The screen rectangle of the frame. */
    private Rect clip = new Rect();
    private int scale;
    /** 3D: the transform adds the perspective of its tilt. */
    private boolean tilted;
    private boolean rendering;

    /** A surface for the renderer, which sets its transform and shape renderer. */
    public MapCanvas(MapRenderer owner) {
    }

    public void setTransform(MapTransform transform) {
        this.transform = transform;
    }

    public MapTransform getTransform() {
        return this.transform;
    }

    public void setShapeRenderer(ShapeRenderer renderer) {
        this.renderer = renderer;
    }

    public ShapeRenderer getRenderer() {
        return this.renderer;
    }

    public void setViewport(BoundingBox bounds, Rect clip, int scale, boolean tilted) {
        this.bounds = bounds;
        this.clip = clip;
        this.scale = scale;
        this.tilted = tilted;
    }

    public BoundingBox getBounds() {
        return this.bounds;
    }

    public Rect getClipRect() {
        return this.clip;
    }

    /** The scale 1:N of the frame. */
    public int getScale() {
        return this.scale;
    }

    public void beginRender() {
        this.rendering = true;
    }

    public void endRender() {
        this.rendering = false;
    }

    /**
     * Draws the polyline with the current stroke; true when some of it lies on the screen.
     * Nothing is drawn outside a frame (between endRender and the next beginRender).
     */
    public boolean drawPolyline(MapPoint[] points, int n, boolean clipped) {
        IntPoint[] screen = toScreen(points, n, clipped, null);
        if (screen == null) {
            return false;
        }
        // screen.length rather than n, because a tilted cut may have changed the number of points.
        this.renderer.drawPolyline(screen, screen.length);
        return true;
    }

    /** Fills the area (and strokes the edges marked in edges) with the current fill and stroke. */
    public boolean drawTile(MapPoint[] points, int n, boolean clipped, byte[] edges) {
        // The flags are wrapped in an array so toScreen can hand back flags renumbered for the cut
        // outline.
        byte[][] area = { edges };
        IntPoint[] screen = toScreen(points, n, clipped, area);
        if (screen == null) {
            return false;
        }
        this.renderer.drawPath(screen, screen.length);
        this.renderer.drawEdges(screen, screen.length, area[0]);
        return true;
    }

    /** The points on the screen, or null when there are none to draw or (clipped) they all
     * lie on one side outside the clip rectangle. A tilted frame first cuts away, on the flat
     * map, what lies behind the bottom of the screen: the perspective would fold it over the
     * horizon. area (an area's edge flags in area[0], renumbered) marks a closed outline. */
    private IntPoint[] toScreen(MapPoint[] points, int n, boolean clipped, byte[][] area) {
        // Nothing is drawn outside beginRender/endRender, with no transform, or with fewer than
        // two points, since a single point makes no line or area.
        if (!this.rendering || points == null || n < 2 || this.transform == null) {
            return null;
        }
        IntPoint[] screen = new IntPoint[n];
        for (int i = 0; i < n; i++) {
            screen[i] = new IntPoint();
        }
        if (this.tilted) {
            for (int i = 0; i < n; i++) {
                this.transform.mapPoint(points[i], screen[i]);
            }
            // The cut is made on untilted screen y against the clip rectangle's bottom edge (top +
            // height); only after it is the tilt applied.
            screen = cutBehind(screen, this.clip.top + this.clip.height, area);
            if (screen.length < 2) {
                return null;
            }
            for (int i = 0; i < screen.length; i++) {
                this.transform.applyTilt(screen[i]);
            }
            // The cut may add or drop points, so n must follow it for the bounds test below.
            n = screen.length;
        } else {
            this.transform.transformAll(points, n, screen);
        }
        if (clipped) {
            int minX = screen[0].x;
            int maxX = minX;
            int minY = screen[0].y;
            int maxY = minY;
            for (int i = 1; i < n; i++) {
                minX = Math.min(minX, screen[i].x);
                maxX = Math.max(maxX, screen[i].x);
                minY = Math.min(minY, screen[i].y);
                maxY = Math.max(maxY, screen[i].y);
            }
            // This rejects only when every point lies beyond the same edge. A line that crosses a
            // corner diagonally still counts as visible and is drawn.
            if (maxX < this.clip.left || minX > this.clip.left + this.clip.width
                    || maxY < this.clip.top || minY > this.clip.top + this.clip.height) {
                return null;
            }
        }
        return screen;
    }

    /** The part of the line (of the outline, when area is given) with y <= limit; the cut is
     * closed along the line y = limit, and the outline's edges there are marked as not real. */
    static IntPoint[] cutBehind(IntPoint[] p, int limit, byte[][] area) {
        int n = p.length;
        // An outline also has the closing edge from the last point back to the first, so it has n
        // edges; an open line has n - 1.
        int last = area != null ? n : n - 1;
        java.util.Vector out = new java.util.Vector();
        java.util.Vector real = new java.util.Vector();
        boolean cutAny = false;
        for (int i = 0; i < last; i++) {
            IntPoint s = p[i];
            IntPoint e = p[(i + 1) % n];
            // Edge i is bit (i & 7) of byte (i >> 3). With no flag array every edge is real; an
            // index past the array's end is not real.
            Boolean edge = area == null || area[0] == null || (i >> 3) < area[0].length
                    && (area[0][i >> 3] & (1 << (i & 7))) != 0 ? Boolean.TRUE : Boolean.FALSE;
            if (s.y <= limit) {
                out.addElement(s);
                real.addElement(edge);
            }
            if ((s.y <= limit) != (e.y <= limit)) {
                cutAny = true;
                // The sides differ, so e.y != s.y. long keeps the product from overflowing. For
                // example, s=(0,100), e=(100,300), limit 200 gives x = 0 + 100*100/200 = 50.
                out.addElement(new IntPoint(s.x + (int) ((long) (e.x - s.x) * (limit - s.y) / (e.y - s.y)), limit));
                // When leaving the kept side, the edge from this crossing runs along y = limit and
                // is not real. When entering, it is the remaining part of the original edge.
                real.addElement(s.y <= limit ? Boolean.FALSE : edge);
            }
        }
        // An open line's last point is never a segment start, so it is added here if it is kept.
        if (area == null && p[n - 1].y <= limit) {
            out.addElement(p[n - 1]);
        }
        IntPoint[] cut = new IntPoint[out.size()];
        out.copyInto(cut);
        // Without a cut the points keep their indices, so the caller's flags stay valid as they
        // are.
        if (area != null && area[0] != null && cutAny) {
            area[0] = new byte[(cut.length + 7) / 8];
            for (int i = 0; i < cut.length; i++) {
                if (real.elementAt(i) == Boolean.TRUE) {
                    area[0][i >> 3] |= 1 << (i & 7);
                }
            }
        }
        return cut;
    }

    public static boolean isInView(MapPoint point, BoundingBox box) {
        return point != null && box != null
                && point.x >= box.minLongitude && point.x <= box.maxLongitude
                && point.y >= box.minLatitude && point.y <= box.maxLatitude;
    }

    public static boolean intersects(BoundingBox a, BoundingBox b) {
        return a != null && b != null
                && a.minLongitude <= b.maxLongitude && b.minLongitude <= a.maxLongitude
                && a.minLatitude <= b.maxLatitude && b.minLatitude <= a.maxLatitude;
    }
}
