package unnamed;

import java.util.Vector;

/**
 * The map camera and its layers. The camera looks at a map point (centre, in 1e-5 degree)
 * that shows at a screen point (look-at point) with a scale of 1:N, a rotation and a tilt.
 * The layers are one vector layer per section of the map header (VectorLayer), plus the
 * layers added on top (route, traffic). The tile sources give the data: index 1 is the
 * primary source (NAVMAP), index 0 the secondary one (POIMAP); a section's source tag
 * (VectorLayer.priority) tells which of them holds its data.
 */
public class Channel {
    /** Extent of the map in which the camera may move (China). */
    static final int MIN_X = 7228293;
    static final int MAX_X = 13637883;
    static final int MIN_Y = 213433;
    static final int MAX_Y = 5438511;

    public Vector layers = new Vector();

    private TileSource[] sources = new TileSource[2];
    private StyleArchive style = null;
    private Size size = new Size(240, 320);
    private MapPoint center = new MapPoint(11644371, 3990775);
    private IntPoint lookAt = new IntPoint(120, 160);
    private int scale = 20000;
    private int rotation = 0;
    private int tilt = 0;
    private int mode = 0;
    /** Data level of the frame being drawn (set by requestData). */
    private int level = 0;
    /** Tile requests of the frame being drawn, released by finishRender. */
    private Vector requests = new Vector();

    /**
     * index is the slot this source fills: 1 for the primary source, 0 for the secondary one.
     */
    public Channel(TileSource source, int index) {
        this.sources[index] = source;
        // Each section becomes one VectorLayer, in section order; layers from addLayer later go in
        // front of these.
        for (int i = 0; i < source.getSectionCount(); i++) {
            Section section = source.getSection(i);
            VectorLayer layer = new VectorLayer();
            layer.factory = this;
            layer.title = section.name;
            layer.width = section.index;
            layer.status = section.level;
            layer.mode = section.flags;
            layer.priority = section.kind;
            layer.enabled = section.enabled;
            layer.highlight = section.enabled;
            layer.rules = section.bounds;
            layer.ruleCount = section.boundsCount;
            this.layers.addElement(layer);
        }
    }

    public void addSource(TileSource source, int index) {
        this.sources[index] = source;
    }

    /** Adds a layer on top of the others. */
    public void addLayer(MapLayer layer) {
        // Index 0 is drawn on top, so the newest layer always comes first in the vector.
        this.layers.insertElementAt(layer, 0);
    }

    public void setStyle(StyleArchive style) {
        this.style = style;
    }

    public StyleArchive getStyleManager() {
        return this.style;
    }

    // ---- view ---------------------------------------------------------------------

    public void setSize(int width, int height) {
        this.size = new Size(width, height);
        // A resize puts the look-at point back at the view centre, dropping any point given to
        // setLookAtPoint.
        this.lookAt = new IntPoint(width / 2, height / 2);
    }

    public Size getViewSize() {
        return this.size;
    }

    public void setCenter(int x, int y) throws CameraException {
        if (x < MIN_X || x > MAX_X || y < MIN_Y || y > MAX_Y) {
            throw new CameraException("outside the map: " + x + "," + y);
        }
        this.center = new MapPoint(x, y);
    }

    public MapPoint getCenter() {
        return this.center;
    }

    /** The screen point at which the centre shows. */
    public void setLookAtPoint(IntPoint point) {
        // The point is copied, so a later change to the caller's object does not move the camera.
        this.lookAt = new IntPoint(point.x, point.y);
    }

    public IntPoint getLookAtPoint() {
        return this.lookAt;
    }

    /** Scale 1:N, kept inside the scale table of MapScale. */
    public void setScale(int scale) throws CameraException {
        if (scale <= 0) {
            throw new CameraException("bad scale " + scale);
        }
        // The table is taken as ordered largest first: its last entry is the lower clamp and its
        // first entry the upper one.
        int min = MapScale.scaleDistances[MapScale.scaleDistances.length - 1];
        int max = MapScale.scaleDistances[0];
        this.scale = scale < min ? min : (scale > max ? max : scale);
    }

    public int getScale() {
        return this.scale;
    }

    /** Rotation of the map in degrees (heading up). */
    public void setRotation(int rotation) {
        // Negative angles are lifted into range first: -90 becomes 270, and 725 becomes 5 through
        // the modulo.
        while (rotation < 0) {
            rotation += 360;
        }
        this.rotation = rotation % 360;
    }

    public int getRotation() {
        return this.rotation;
    }

    /** 3D tilt; 0 is flat. */
    public void setTilt(int tilt) {
        // Negative tilts fall back to flat; no upper limit is applied here.
        this.tilt = tilt < 0 ? 0 : tilt;
    }

    public int getTilt() {
        return this.tilt;
    }

    /** The map area seen: the centre plus or minus half the view at 1:N, about N/4000
     * units a pixel, longitude widened by 1/cos(latitude). */
    public BoundingBox getMapRect() {
        // The long cast keeps width * scale from overflowing an int. For 240x320 at 1:20000 the
        // half sizes are 600 and 800 units; at latitude 39.9 the cosine is about 0.767, which
        // widens halfW to about 782.
        long halfW = (long) this.size.width * this.scale / 8000;
        long halfH = (long) this.size.height * this.scale / 8000;
        double cos = Math.cos(this.center.y / 100000.0 * Math.PI / 180.0);
        // Near the poles the cosine nears zero and the division would explode, so below 0.01 the
        // width is left unwidened.
        if (cos > 0.01) {
            halfW = (long) (halfW / cos);
        }
        BoundingBox box = new BoundingBox();
        box.minLongitude = (int) (this.center.x - halfW);
        box.maxLongitude = (int) (this.center.x + halfW);
        box.minLatitude = (int) (this.center.y - halfH);
        box.maxLatitude = (int) (this.center.y + halfH);
        return box;
    }

    /** 0 normal; 2 leaves 55 pixels at the top and the bottom free of labels (guidance bars). */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return this.mode;
    }

    /** Grey background when there is no map header (no sections to draw). */
    public boolean isGrayed() {
        // Only the primary source (slot 1) decides; a secondary source alone still shows grey.
        return this.sources[1] == null || this.sources[1].getSectionCount() == 0;
    }

    /** -1 (the day colour) by day, the night colour by night. */
    public int getBackgroundColor() {
        int style = AppState.mapStyle == 0 ? AppState.getCurrentStyle() : AppState.mapStyle;
        // mapStyle 0 means following the current style.
        return style == 2 ? 0x565269 : -1;
    }

    public boolean isLabelEnabled() {
        return true;
    }

    public boolean isOverlapAllowed() {
        return true;
    }

    // ---- data ---------------------------------------------------------------------

    /** Asks source src for the tiles of bbox at the level; what it holds stays locked until
     * finishRender, the rest is fetched and the map redrawn when it arrives. */
    public void requestData(BoundingBox bbox, boolean prefetch, int level, int src, Object callback,
            boolean recordOnly) {
        TileSource source = this.sources[src];
        if (source == null || bbox == null) {
            return;
        }
        // recordOnly calls leave the frame level alone, so createShape keeps using the level of
        // the last real request.
        if (!recordOnly) {
            this.level = level;
        }
        TileRequest request = source.fetchTiles(bbox, prefetch, level, callback, recordOnly);
        // A null request is not recorded, so finishRender has nothing to release for it.
        if (request != null) {
            this.requests.addElement(request);
        }
    }

    /** The elements of layer layerId with classes min..max in bbox, from the source src. */
    public Drawable createShape(BoundingBox bbox, int layerId, int src, int min, int max) {
        // A src out of range, or pointing at an empty slot, falls back to the primary source.
        TileSource source = src >= 0 && src < this.sources.length && this.sources[src] != null
                ? this.sources[src] : this.sources[1];
        Drawable shape = new Drawable();
        // This request is not added to requests, so finishRender does not close it; it stays with
        // the shape.
        shape.request = source.fetchTiles(bbox, false, this.level, null, false, false);
        shape.targetId = (short) layerId;
        shape.minValue = min;
        shape.maxValue = max;
        shape.shift = source.getHeader().width;
        return shape;
    }

    /** Releases the tiles of the frame and lets the sources age their cached tiles. */
    public void finishRender() {
        // Every request is closed and cleared before the list is emptied, and only then are the
        // sources aged, so the tiles just released can already be aged.
        for (int i = 0; i < this.requests.size(); i++) {
            TileRequest request = (TileRequest) this.requests.elementAt(i);
            request.close();
            request.clear();
        }
        this.requests.removeAllElements();
        for (int i = 0; i < this.sources.length; i++) {
            if (this.sources[i] != null) {
                this.sources[i].ageTiles();
            }
        }
    }
}
