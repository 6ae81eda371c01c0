/*
 * Places map labels and icons on a one-bit-per-pixel occupancy grid so they do not overlap, then
 * draws the ones that fit. Callers set the area with setBounds and allocate the grid with
 * resetBuffer, which also empties the queue. They then queue elements through the add methods and
 * call render. render sorts the queue with FieldComparator and runs the place method that matches
 * each element's kind. Each place method tests candidate rectangles with isRegionFree and claims
 * the chosen one with markRegion, so elements placed earlier take space from later ones. render
 * then draws every element whose mode is not 1.
 */
package unnamed;

import java.util.Vector;

public class LayoutBoard
{
    /**
     * Supplies the index that drawImageRun uses to draw sprites, so it must be set before
     * rendering icons.
     */
    StyleArchive listener;
    // one bit per pixel of the occupancy buffer, most significant bit first
    static byte[] bitMasks = new byte[8];
    /**
     * Area covered by the occupancy grid; rectangles are tested and marked relative to its left
     * and top.
     */
    Rect bounds;
    // bit map of the pixels already covered by placed elements
    byte[] occupancy;
    int state;
    /**
     * Queue of BaseDrawer items; each one's kind selects its subclass in placeAll and render.
     */
    Vector elements;
    /**
     * Its suppress counters make the add methods refuse new elements while they are positive.
     */
    RouteState settings;
    
    /**
     * Starts with empty bounds and no grid, so resetBuffer must follow setBounds before render can
     * work. The static bit masks are refilled on every construction; -128 is the byte with only
     * the top bit set.
     */
    public LayoutBoard() {
        this.bounds = new Rect();
        final Rect bounds = this.bounds;
        final Rect bounds2 = this.bounds;
        final Rect bounds3 = this.bounds;
        this.bounds.height = 0;
        bounds3.width = 0;
        bounds2.top = 0;
        bounds.left = 0;
        this.occupancy = null;
        (this.settings = new RouteState()).level = 0;
        this.settings.maxLevel = 6;
        this.settings.enabled = true;
        this.state = 0;
        LayoutBoard.bitMasks[0] = -128;
        LayoutBoard.bitMasks[1] = 64;
        LayoutBoard.bitMasks[2] = 32;
        LayoutBoard.bitMasks[3] = 16;
        LayoutBoard.bitMasks[4] = 8;
        LayoutBoard.bitMasks[5] = 4;
        LayoutBoard.bitMasks[6] = 2;
        LayoutBoard.bitMasks[7] = 1;
        this.elements = new Vector();
    }
    
    public void setListener(final StyleArchive listener) {
        this.listener = listener;
    }
    
    /**
     * A zero-size shape is accepted without claiming space. A shape overlapping earlier placements
     * gets mode 1, which render skips.
     */
    protected boolean placeRun(final AnchorPainter anchorPainter) {
        if (!NumUtil.isZero(anchorPainter.shape)) {
            if (false == this.isRegionFree(anchorPainter.shape)) {
                anchorPainter.mode = 1;
                return false;
            }
            this.markRegion(anchorPainter.shape);
            anchorPainter.mode = 0;
        }
        return true;
    }
    
    /**
     * The icon box must be free, or the whole element gets mode 1. Once the box is claimed the
     * mode is 2, and it becomes 0 only if one of the eight text positions is also free. render
     * draws the icon for modes 0 and 2 but the text only for mode 0, so an icon with no room for
     * its text still appears. The method returns true whenever the icon box is accepted.
     */
    protected boolean placeBox(final Layout layout) {
        int n = 0;
        // Order in which the candidate positions are passed to placeAt; the first free one wins.
        final int[] array = { 6, 0, 2, 4, 7, 1, 3, 5 };
        if (false == NumUtil.isZero(layout.bounds)) {
            if (false == this.isRegionFree(layout.bounds)) {
                layout.mode = 1;
                return false;
            }
            this.markRegion(layout.bounds);
            layout.mode = 2;
        }
        layout.recalculate();
        final Rect rect = new Rect();
        // try the text block at each candidate position around the box
        while (n < 8) {
            layout.placeAt(array[n]);
            rect.left = layout.position.x;
            rect.top = layout.position.y;
            rect.width = layout.totalWidth;
            rect.height = layout.totalHeight;
            if (this.isRegionFree(rect)) {
                layout.mode = 0;
                this.markRegion(rect);
                break;
            }
            ++n;
        }
        return true;
    }
    
    /**
     * The rectangle starts at origin and uses startTime and endTime as its width and height. If it
     * is free it is claimed and the mode set to 0; otherwise the mode is left as it was.
     */
    protected boolean placeSegment(final Configuration configuration) {
        final Rect rect = new Rect();
        rect.left = configuration.origin.x;
        rect.top = configuration.origin.y;
        rect.width = (int)configuration.startTime;
        rect.height = (int)configuration.endTime;
        if (this.isRegionFree(rect)) {
            configuration.mode = 0;
            this.markRegion(rect);
            return true;
        }
        return true;
    }
    
    /**
     * Tries interpolation points along the polyline in array order, the first seven entries, and
     * centres a minLength by maxLength box on each cursor position. For example, cursor (100,50),
     * minLength 40 and maxLength 10 give left 80, top 45, 40 by 10. The first free box is claimed;
     * if none is free, mode 1 hides the label.
     */
    protected boolean placeCentered(final PolylineSegment polylineSegment) {
        final int[] array = { 50, 40, 60, 33, 66, 25, 75, 25, 80 };
        final Rect rect = new Rect();
        for (int i = 0; i < 7; ++i) {
            if (false != polylineSegment.interpolate(array[i])) {
                rect.left = polylineSegment.cursor.x - polylineSegment.minLength / 2;
                rect.top = polylineSegment.cursor.y - polylineSegment.maxLength / 2;
                rect.width = polylineSegment.minLength;
                rect.height = polylineSegment.maxLength;
                if (this.isRegionFree(rect)) {
                    polylineSegment.mode = 0;
                    this.markRegion(rect);
                    return true;
                }
            }
        }
        polylineSegment.mode = 1;
        return false;
    }
    
    /**
     * All or nothing: every character box is checked before any is marked, so a route that fails
     * leaves no partial marks behind.
     */
    protected boolean placeChars(final Route route) {
        final Rect rect = new Rect();
        if (false == route.validate()) {
            route.mode = 1;
            return false;
        }
        for (int i = 0; i < route.markerCount; ++i) {
            // Each character gets a radius by margin box centred on its marker, e.g. marker
            // (30,30), radius 8 and margin 12 give left 26, top 24.
            rect.left = route.markers[i].x - route.radius / 2;
            rect.top = route.markers[i].y - route.margin / 2;
            rect.width = route.radius;
            rect.height = route.margin;
            if (false == this.isRegionFree(rect)) {
                route.mode = 1;
                return false;
            }
        }
        for (int j = 0; j < route.markerCount; ++j) {
            rect.left = route.markers[j].x - route.radius / 2;
            rect.top = route.markers[j].y - route.margin / 2;
            rect.width = route.radius;
            rect.height = route.margin;
            this.markRegion(rect);
        }
        route.mode = 0;
        return true;
    }
    
    /**
     * Sorting first decides which elements claim space first. Kinds outside 0 to 4 match no case
     * and are left unplaced.
     */
    protected void placeAll() {
        if (this.elements.size() > 0) {
            final FieldComparator fieldComparator = new FieldComparator();
            BlockCodec.quickSort(this.elements, this.elements.size(), fieldComparator);
        }
        for (int i = 0; i < this.elements.size(); ++i) {
            final BaseDrawer baseDrawer = (BaseDrawer)this.elements.elementAt(i);
            switch (baseDrawer.kind) {
                case 0: {
                    this.placeRun((AnchorPainter)baseDrawer);
                    continue;
                }
                case 4: {
                    this.placeChars((Route)baseDrawer);
                    continue;
                }
                case 2: {
                    this.placeBox((Layout)baseDrawer);
                    continue;
                }
                case 1: {
                    this.placeSegment((Configuration)baseDrawer);
                    continue;
                }
                case 3: {
                    this.placeCentered((PolylineSegment)baseDrawer);
                    continue;
                }
            }
        }
    }
    
    /**
     * Returns 1 for null or a rectangle NumUtil.isZero rejects, and 0 when the bounds are
     * unchanged or replaced. The caller's Rect object itself is kept, so later changes to it move
     * the bounds too.
     */
    public int setBounds(final Rect rect) {
        if (rect == null) {
            return 1;
        }
        final Rect rect2 = rect;
        if (rect2.left == this.bounds.left && rect2.top == this.bounds.top && rect2.width == this.bounds.width && rect2.height == this.bounds.height) {
            return 0;
        }
        if (true == NumUtil.isZero(rect2)) {
            return 1;
        }
        this.bounds = rect2;
        return 0;
    }
    
    /**
     * One bit per pixel, rounded up by a spare byte, e.g. 240 by 320 gives 76800 >> 3 = 9600, plus
     * 1, so 9601 bytes. Every queued element is dropped, so elements must be added after this
     * call.
     */
    public int resetBuffer() {
        this.occupancy = null;
        this.occupancy = new byte[(this.bounds.width * this.bounds.height >> 3) + 1];
        if (this.occupancy == null) {
            return 1;
        }
        this.elements.removeAllElements();
        return 0;
    }
    
    public int render(final ShapeRenderer shapeRenderer) {
        BaseDrawer baseDrawer = null;
        // Returns 1 when resetBuffer has not allocated a grid yet.
        if (this.occupancy == null) {
            return 1;
        }
        // Placement runs inside render, so every render places the whole queue again against the
        // current grid.
        this.placeAll();
        for (int i = 0; i < this.elements.size(); ++i) {
            baseDrawer = (BaseDrawer)this.elements.elementAt(i);
            final byte mode = baseDrawer.mode;
            if (1 != mode) {
                switch (baseDrawer.kind) {
                    case 0: {
                        final AnchorPainter anchorPainter = (AnchorPainter)baseDrawer;
                        this.drawImageRun(shapeRenderer, anchorPainter.shape, anchorPainter.source);
                        continue;
                    }
                    case 4: {
                        final Route route = (Route)baseDrawer;
                        // Each character of the label is drawn on its own at its marker, one
                        // character per marker in index order.
                        for (int j = 0; j < route.markerCount; ++j) {
                            final IntPoint intPoint = new IntPoint();
                            intPoint.x = route.markers[j].x - route.radius / 2;
                            intPoint.y = route.markers[j].y - (route.margin - 2) / 2;
                            this.drawTextRun(shapeRenderer, intPoint, route.label.substring(j, j + 1), 1, route.source);
                        }
                        continue;
                    }
                    case 1: {
                        final Configuration configuration = (Configuration)baseDrawer;
                        int n = 0;
                        int n2 = 0;
                        final IntPoint intPoint2 = new IntPoint();
                        int pageIndex = 0;
                        // Breaks the label into up to pageIndex lines of at most pageSize
                        // characters each, stepping columnCount pixels down per line. For example,
                        // 10 characters with pageSize 4 and pageIndex 3 draw characters 0-4, 4-8
                        // and 8-10.
                        while (pageIndex < configuration.pageIndex) {
                            n = configuration.pageSize;
                            if (n2 + n > configuration.rowCount) {
                                n = configuration.rowCount - n2;
                            }
                            if (n > 0) {
                                intPoint2.x = configuration.origin.x;
                                intPoint2.y = configuration.origin.y + pageIndex * configuration.columnCount - 1;
                                this.drawTextRun(shapeRenderer, intPoint2, configuration.label.substring(n2, n2 + n), n, configuration.source);
                                n2 += n;
                            }
                            ++pageIndex;
                        }
                        continue;
                    }
                    case 2: {
                        final Layout layout = (Layout)baseDrawer;
                        this.drawImageRun(shapeRenderer, layout.bounds, layout.source);
                        // Mode 2 means the icon got space but its text did not, so only the icon
                        // is drawn.
                        if (0 != mode) {
                            continue;
                        }
                        int n3 = 0;
                        int n4 = 0;
                        final IntPoint intPoint3 = new IntPoint();
                        int complete = 0;
                        // Same line splitting as above: up to rows lines of at most columns
                        // characters, h pixels apart, until count characters are used.
                        while (complete < layout.rows) {
                            n3 = layout.columns;
                            if (n4 + n3 > layout.count) {
                                n3 = layout.count - n4;
                            }
                            if (n3 > 0) {
                                intPoint3.x = layout.position.x;
                                intPoint3.y = layout.position.y + complete * layout.h - 1;
                                this.drawTextRun(shapeRenderer, intPoint3, layout.title.substring(n4, n4 + n3), n3, layout.style);
                                n4 += n3;
                            }
                            ++complete;
                        }
                        continue;
                    }
                    case 3: {
                        final PolylineSegment polylineSegment = (PolylineSegment)baseDrawer;
                        final Rect rect = new Rect();
                        rect.left = polylineSegment.cursor.x - (short)polylineSegment.minLength / 2;
                        rect.top = polylineSegment.cursor.y - (short)polylineSegment.maxLength / 2;
                        rect.width = (short)polylineSegment.minLength;
                        rect.height = (short)polylineSegment.maxLength;
                        final IntPoint intPoint4 = new IntPoint();
                        // The name is drawn from the top-left corner of the box that placeCentered
                        // tested around the cursor.
                        intPoint4.x = polylineSegment.cursor.x - (short)polylineSegment.minLength / 2;
                        intPoint4.y = polylineSegment.cursor.y - (short)polylineSegment.maxLength / 2;
                        this.drawTextRun(shapeRenderer, intPoint4, polylineSegment.name, polylineSegment.nameLength, polylineSegment.source);
                        continue;
                    }
                }
            }
        }
        return 0;
    }
    
    /**
     * A rectangle that reaches outside the bounds is never free. Pixel (x, y) relative to the
     * bounds is bit x + y * bounds.width. For example, with a width of 100, pixel (3,2) is bit
     * 203, which is byte 25 and mask bitMasks[3] = 16. The scan stops at the first set bit.
     */
    public boolean isRegionFree(final Rect rect) {
        final Rect rect2 = rect;
        boolean b = false;
        if (rect2.left >= this.bounds.left && rect2.left + rect2.width <= this.bounds.left + this.bounds.width && rect2.top >= this.bounds.top && rect2.top + rect2.height <= this.bounds.top + this.bounds.height) {
            final int n = rect2.left - this.bounds.left;
            final int n2 = rect2.top - this.bounds.top;
            final int c = this.bounds.width;
            final int c2 = rect2.width;
            final int d = rect2.height;
            for (int i = 0; i < d; ++i) {
                final int n3 = n + (n2 + i) * c;
                int j = 0;
                while (j < c2) {
                    final int n4 = j + n3;
                    if ((this.occupancy[n4 >> 3] & LayoutBoard.bitMasks[n4 & 0x7]) != 0) {
                        return b;
                    }
                    ++j;
                }
            }
            b = true;
        }
        return b;
    }
    
    /**
     * Adjusts the caller's Rect in place where it extends past the bounds, so callers see the
     * changed values afterwards. Bits are set with the same indexing as isRegionFree.
     */
    public int markRegion(final Rect rect) {
        if (rect == null) {
            return 1;
        }
        final Rect rect2 = rect;
        if (rect2.left < this.bounds.left) {
            rect2.left = this.bounds.left;
        }
        if (rect2.left + rect2.width > this.bounds.left + this.bounds.width) {
            rect.left = this.bounds.left + this.bounds.width;
        }
        if (rect2.top + rect2.height > this.bounds.top + this.bounds.height) {
            rect.height = this.bounds.top + this.bounds.height - rect2.top;
        }
        if (rect2.top < this.bounds.top) {
            rect.top = this.bounds.top;
        }
        // A rectangle with negative width or height marks nothing and still returns 0.
        if (rect2.left > rect2.left + rect2.width || rect2.top > rect2.top + rect2.height) {
            return 0;
        }
        final int n = rect2.left - this.bounds.left;
        final int n2 = rect2.top - this.bounds.top;
        final int c = this.bounds.width;
        final int c2 = rect2.width;
        final int d = rect2.height;
        for (int i = 0; i < d; ++i) {
            final int n3 = n + (n2 + i) * c;
            for (int j = 0; j < c2; ++j) {
                final int n4 = j + n3;
                final byte[] occupancy = this.occupancy;
                final int n5 = n4 >> 3;
                occupancy[n5] |= LayoutBoard.bitMasks[n4 & 0x7];
            }
        }
        return 0;
    }
    
    /**
     * An order of -1 puts the element at the front of the queue before sorting; any other order
     * appends it. Returns 1 while icons are suppressed or when the point or size is null.
     */
    public int addLine(final int n, final IntPoint intPoint, final Size size, final int alignment, final StyleElement canvas2) {
        if (this.settings.suppressIcons > 0) {
            return 1;
        }
        if (intPoint == null || size == null) {
            return 1;
        }
        final AnchorPainter anchorPainter = new AnchorPainter(canvas2);
        anchorPainter.drawAnchored(intPoint, size, alignment);
        anchorPainter.order = n;
        if (n == -1) {
            this.elements.insertElementAt(anchorPainter, 0);
        } else {
            this.elements.addElement(anchorPainter);
        }
        return 0;
    }
    
    /**
     * Refused only when both icons and boxes are suppressed. The icon rectangle is centred on the
     * point by passing corner coordinates, e.g. centre (50,40) and size 20 by 10 give corners
     * 40,35 and 60,45. The second size is passed to Layout for the text.
     */
    public int addBox(final int n, final IntPoint intPoint, final Size size, final Size size2, final String s, final int alignment, final StyleElement canvas2, final StyleElement canvas3) {
        if (intPoint == null || size == null || size2 == null) {
            return 1;
        }
        if (this.settings.suppressIcons > 0 && this.settings.suppressBoxes > 0) {
            return 1;
        }
        final Rect rect = new Rect();
        NumUtil.setRect(rect, intPoint.x - size.width / 2, intPoint.y - size.height / 2, intPoint.x + size.width / 2, intPoint.y + size.height / 2);
        final Layout element = new Layout(rect, s, alignment, size2.width, size2.height, canvas2, canvas3, 8);
        element.order = n;
        this.elements.addElement(element);
        return 0;
    }
    
    public int addStringRun(final int n, final IntPoint[] array, final int n2, final Size size, final String s, final int n3, final Rect rect, final TextStyle routeContext) {
        if (this.settings.suppressRouteText > 0) {
            return 1;
        }
        if (array == null || size == null) {
            return 1;
        }
        // A non-positive count queues nothing but still reports success with 0.
        if (n3 <= 0) {
            return 0;
        }
        final Route element = new Route(array, n2, s, n3, size.width, size.height, rect, routeContext);
        element.order = n;
        this.elements.addElement(element);
        return 0;
    }
    
    public int addCenteredString(final int n, final IntPoint[] array, final int n2, final Size size, final String s, final int n3, final TextStyle routeContext) {
        if (this.settings.suppressCenteredText > 0) {
            return 1;
        }
        if (array == null || size == null) {
            return 1;
        }
        final PolylineSegment element = new PolylineSegment(array, n2, size.width, size.height, s, n3, routeContext);
        element.order = n;
        this.elements.addElement(element);
        return 0;
    }
    
    /**
     * Needs at least two points. Without clipping, all points are transformed and queued as one
     * run. With clipping, each segment is clipped against the box, and n4 records whether a run is
     * open while n5 counts its points. Result 1 starts a run with both ends. Result 0 either
     * starts one or extends it by the end point. Result 2 closes the run and queues it. Result 3
     * queues the segment on its own. Result -1 drops the open run. A run still open after the last
     * segment is queued at the end.
     */
    public int addAlignedGlyphs(final MapPoint[] array, final int n, final boolean b, final BoundingBox boundingBox, final Rect rect, final MapTransform mapTransform, final int n2, final Size size, final String s, final int n3, final TextStyle routeContext) {
        if (this.settings.suppressRouteText > 0) {
            return 1;
        }
        if (n < 2) {
            return 1;
        }
        IntPoint[] array2 = new IntPoint[n];
        for (int i = 0; i < n; ++i) {
            array2[i] = new IntPoint();
        }
        if (array2 == null) {
            return 1;
        }
        if (!b) {
            mapTransform.transformAll(array, n, array2);
            this.addStringRun(n2, array2, n, size, s, n3, rect, routeContext);
            array2 = null;
            return 0;
        }
        int n4 = 0;
        int n5 = 0;
        // split the polyline into the parts that lie inside the bounding box
        for (int j = 0; j < n - 1; ++j) {
            final MapPoint mapPoint = new MapPoint(array[j]);
            final MapPoint mapPoint2 = new MapPoint(array[j + 1]);
            final int clipLine = GeometryUtil.clipLine(boundingBox, mapPoint, mapPoint2);
            if (clipLine == 3) {
                mapTransform.transformPoint(mapPoint, array2[n5]);
                mapTransform.transformPoint(mapPoint2, array2[n5 + 1]);
                n5 = (n4 = n5 + 2);
                this.addStringRun(n2, array2, n5, size, s, n3, rect, routeContext);
                n5 = (n4 = 0);
            }
            else if (clipLine == 2) {
                if (n4 == 1) {
                    mapTransform.transformPoint(mapPoint2, array2[n5]);
                    ++n5;
                    this.addStringRun(n2, array2, n5, size, s, n3, rect, routeContext);
                }
                else {
                    mapTransform.transformPoint(mapPoint, array2[n5]);
                    mapTransform.transformPoint(mapPoint2, array2[n5 + 1]);
                    n5 = (n4 = n5 + 2);
                    this.addStringRun(n2, array2, n5, size, s, n3, rect, routeContext);
                }
                n5 = (n4 = 0);
            }
            else if (clipLine == 1) {
                mapTransform.transformPoint(mapPoint, array2[n5]);
                mapTransform.transformPoint(mapPoint2, array2[n5 + 1]);
                n5 += 2;
                n4 = 1;
            }
            else if (clipLine == 0) {
                if (n4 == 0) {
                    mapTransform.transformPoint(mapPoint, array2[n5]);
                    mapTransform.transformPoint(mapPoint2, array2[n5 + 1]);
                    n5 += 2;
                    n4 = 1;
                }
                else {
                    mapTransform.transformPoint(mapPoint2, array2[n5]);
                    ++n5;
                }
            }
            else if (clipLine == -1) {
                n5 = (n4 = 0);
            }
        }
        if (n5 > 0) {
            this.addStringRun(n2, array2, n5, size, s, n3, rect, routeContext);
        }
        array2 = null;
        return 0;
    }
    
    /**
     * Same clipping walk as addAlignedGlyphs, but each part is queued as a centred string instead
     * of a per-character route.
     */
    public int addPlainGlyphs(final MapPoint[] array, final int n, final boolean b, final BoundingBox boundingBox, final Rect rect, final MapTransform mapTransform, final int n2, final Size size, final String s, final int n3, final TextStyle routeContext) {
        if (this.settings.suppressCenteredText > 0) {
            return 1;
        }
        if (n < 2) {
            return 1;
        }
        final IntPoint[] array2 = new IntPoint[n];
        for (int i = 0; i < n; ++i) {
            array2[i] = new IntPoint();
        }
        if (array2 == null) {
            return 1;
        }
        if (!b) {
            mapTransform.transformAll(array, n, array2);
            this.addCenteredString(n2, array2, n, size, s, n3, routeContext);
            return 0;
        }
        int n4 = 0;
        int n5 = 0;
        // split the polyline into the parts that lie inside the bounding box
        for (int j = 0; j < n - 1; ++j) {
            final MapPoint mapPoint = new MapPoint(array[j]);
            final MapPoint mapPoint2 = new MapPoint(array[j + 1]);
            final int clipLine = GeometryUtil.clipLine(boundingBox, mapPoint, mapPoint2);
            if (clipLine == 3) {
                mapTransform.transformPoint(mapPoint, array2[n5]);
                mapTransform.transformPoint(mapPoint2, array2[n5 + 1]);
                n5 = (n4 = n5 + 2);
                this.addCenteredString(n2, array2, n5, size, s, n3, routeContext);
                n5 = (n4 = 0);
            }
            else if (clipLine == 2) {
                if (n4 == 1) {
                    mapTransform.transformPoint(mapPoint2, array2[n5]);
                    ++n5;
                    this.addCenteredString(n2, array2, n5, size, s, n3, routeContext);
                }
                else {
                    mapTransform.transformPoint(mapPoint, array2[n5]);
                    mapTransform.transformPoint(mapPoint2, array2[n5 + 1]);
                    n5 = (n4 = n5 + 2);
                    this.addCenteredString(n2, array2, n5, size, s, n3, routeContext);
                }
                n5 = (n4 = 0);
            }
            else if (clipLine == 1) {
                mapTransform.transformPoint(mapPoint, array2[n5]);
                mapTransform.transformPoint(mapPoint2, array2[n5 + 1]);
                n5 += 2;
                n4 = 1;
            }
            else if (clipLine == 0) {
                if (n4 == 0) {
                    mapTransform.transformPoint(mapPoint, array2[n5]);
                    mapTransform.transformPoint(mapPoint2, array2[n5 + 1]);
                    n5 += 2;
                    n4 = 1;
                }
                else {
                    mapTransform.transformPoint(mapPoint2, array2[n5]);
                    ++n5;
                }
            }
            else if (clipLine == -1) {
                n5 = (n4 = 0);
            }
        }
        if (n5 > 0) {
            this.addCenteredString(n2, array2, n5, size, s, n3, routeContext);
        }
        return 0;
    }
    
    /**
     * Colours are set in every case. Flags 0 draws nothing, and flags 1 draws the named sprite at
     * the rectangle's top-left through the listener's index.
     */
    public int drawImageRun(final ShapeRenderer shapeRenderer, final Rect rect, final StyleElement canvas2) {
        final IconRecord header = ((IconStyle)canvas2).header;
        shapeRenderer.setFillColor(header.fillColor);
        shapeRenderer.setPenColor(header.penColor);
        if (0 == header.flags) {
            return 0;
        }
        if (1 == header.flags) {
            final IntPoint intPoint = new IntPoint();
            intPoint.x = rect.left;
            intPoint.y = rect.top;
            this.listener.getIndex().drawSprite(header.iconName, shapeRenderer, intPoint, header.frame);
        }
        return 0;
    }
    
    /**
     * frameStyle 0 and 1 draw plain text in textColor, 2 lets drawText draw a halo, and 3 draws a
     * framed box behind the text; other values draw nothing.
     */
    public int drawTextRun(final ShapeRenderer shapeRenderer, final IntPoint intPoint, final String s, final int n, final StyleElement canvas2) {
        final TextRecord header = ((TextStyle)canvas2).header;
        shapeRenderer.setLineWidth(1);
        shapeRenderer.drawEncodedText(header.name, header.width, 0, header.fontSize, header.version, null);
        switch (header.frameStyle) {
            case 0: {
                final Rect rect = new Rect();
                final Size size = new Size();
                shapeRenderer.setStrokeParams(0, 5, 0, null);
                shapeRenderer.setFillParams(header.haloColor, 0, null);
                NumUtil.setRect(rect, intPoint.x - 1, intPoint.y - 1, intPoint.x + size.width + 1, intPoint.y + size.height + 1);
                shapeRenderer.setFillColor(header.textColor);
                shapeRenderer.drawText(intPoint, s, header.fontSize, n, false, 0, 0);
                break;
            }
            case 1: {
                shapeRenderer.setFillColor(header.textColor);
                shapeRenderer.drawText(intPoint, s, header.fontSize, n, false, 0, 0);
                break;
            }
            case 2: {
                shapeRenderer.drawText(intPoint, s, header.fontSize, n, true, header.textColor, header.haloColor);
                break;
            }
            case 3: {
                final Rect rect2 = new Rect();
                final Size size2 = new Size();
                // The box is fontSize * n wide and fontSize tall, e.g. 12 and 5 characters give 60
                // by 12. It is then moved one pixel up and left and made two pixels wider and
                // taller, so the halo fill and black outline surround the text.
                size2.width = header.fontSize * n;
                size2.height = header.fontSize;
                shapeRenderer.setStrokeParams(header.textColor, 0, 1, null);
                shapeRenderer.setFillParams(header.haloColor, 0, null);
                NumUtil.setRect(rect2, intPoint.x, intPoint.y, intPoint.x + size2.width, intPoint.y + size2.height);
                final Rect rect3 = rect2;
                --rect3.left;
                final Rect rect4 = rect2;
                --rect4.top;
                final Rect rect5 = rect2;
                rect5.width += 2;
                final Rect rect6 = rect2;
                rect6.height += 2;
                shapeRenderer.fillRectangle(rect2);
                shapeRenderer.setFillColor(0);
                shapeRenderer.drawRectangle(rect2);
                shapeRenderer.drawText(intPoint, s, header.fontSize, n, false, 0, 0);
                break;
            }
        }
        return 0;
    }
}
