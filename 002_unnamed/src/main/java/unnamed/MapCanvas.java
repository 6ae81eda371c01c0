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
    public boolean isRunVisible(ScreenPoint2[] points, int n, boolean clipped) {
        IntPoint[] screen = toScreen(points, n, clipped);
        if (screen == null) {
            return false;
        }
        this.renderer.drawPolyline(screen, n);
        return true;
    }

    /** Fills the area (and strokes the edges marked in edges) with the current fill and stroke. */
    public boolean drawTile(ScreenPoint2[] points, int n, boolean clipped, byte[] edges) {
        IntPoint[] screen = toScreen(points, n, clipped);
        if (screen == null) {
            return false;
        }
        this.renderer.drawPath(screen, n);
        this.renderer.drawEdges(screen, n, edges);
        return true;
    }

    /** The points on the screen, or null when there are none to draw or (clipped) they all
     * lie on one side outside the clip rectangle. */
    private IntPoint[] toScreen(ScreenPoint2[] points, int n, boolean clipped) {
        if (!this.rendering || points == null || n < 2 || this.transform == null) {
            return null;
        }
        IntPoint[] screen = new IntPoint[n];
        for (int i = 0; i < n; i++) {
            screen[i] = new IntPoint();
        }
        this.transform.transformAll(points, n, screen);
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
            if (maxX < this.clip.left || minX > this.clip.left + this.clip.width
                    || maxY < this.clip.top || minY > this.clip.top + this.clip.height) {
                return null;
            }
        }
        return screen;
    }

    public static boolean isInView(ScreenPoint2 point, BoundingBox box) {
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
