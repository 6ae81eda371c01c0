/*
 * Holds one map style record read from a binary archive and draws map features with it.
 * parseRecords fills a header and either a single style element or an 18-slot table indexed by
 * zoom level, and findElement then picks the element for the canvas's current scale. draw and
 * drawWithIterator pair that element with the matching text style of a second entry and hand both
 * to drawElement or drawElementWithIterator. Those two switch on header.mode to render icons,
 * lines or areas directly through the canvas's renderer, or to queue icons and labels in a
 * LayoutBoard. parseRecords must run before any draw or findElement call, since those read the
 * header and element arrays it fills.
 */
package unnamed;

import java.util.Vector;

public class StyleEntry {

    /**
     * Archive this entry came from; only its getIndex() is used here, to draw icon sprites.
     */
    StyleArchive host;
    /**
     * Its count, mode and active are filled by parseRecords; mode selects both the element type
     * parsed and the draw branch taken.
     */
    FlagHolder header;
    /**
     * Used when the record holds exactly one element, marked by header.active being false.
     */
    StyleElement singleElement;
    /**
     * Eighteen slots, one per zoom level, pointing at the parsed elements; used when header.active
     * is true.
     */
    StyleElement[] elements;

    /**
     * The header starts empty and is filled by parseRecords.
     */
    public StyleEntry(StyleArchive host) {
        this.host = host;
        this.header = new FlagHolder();
    }

    /**
     * Reads one record starting at offset within a window of limit bytes and returns the bytes
     * consumed, or 0 for null data or a zero limit. Integers are 4-byte little-endian values read
     * through BlockCodec.
     */
    int parseRecords(byte[] data, int offset, int limit) {
        if (null == data) {
            return 0;
        } else if (0 == limit) {
            return 0;
        } else {
            int pos = offset;
            byte[] buf = data;
            // Fixed header: count, then mode (only its low byte kept), then 132 skipped bytes,
            // then the element count. The first element therefore starts 144 bytes past offset.
            this.header.count = BlockCodec.readIntLE(buf, pos);
            pos += 4;
            this.header.mode = (byte) BlockCodec.readIntLE(buf, pos);
            pos += 4;
            pos += 132;
            int itemCount = BlockCodec.readIntLE(buf, pos);
            pos += 4;
            // Parsed elements sit at the positions the zoom index table refers to; the array has
            // room for 18.
            StyleElement[] parsed = new StyleElement[18];

            for (int n = 0; n < itemCount; ++n) {
                // Bytes still inside the window, that is limit minus what has been consumed. With
                // offset 100 and limit 500, the first element starts at 244 and is given 356
                // bytes.
                int remaining = limit - pos + offset;
                // Each element parser returns its own length, which moves pos to the next element.
                // A mode outside 1 to 4 leaves the slot null and pos unchanged.
                switch (this.header.mode) {
                    case 1: {
                        IconStyle reader = new IconStyle();
                        pos += reader.parseHeader(buf, pos, remaining);
                        parsed[n] = reader;
                        break;
                    }
                    case 2: {
                        LineStyle group = new LineStyle();
                        pos += group.parse(buf, pos, remaining);
                        parsed[n] = group;
                        break;
                    }
                    case 3: {
                        AreaStyle text = new AreaStyle();
                        pos += text.parse(buf, pos, remaining);
                        parsed[n] = text;
                        break;
                    }
                    case 4: {
                        TextStyle route = new TextStyle();
                        pos += route.parse(buf, pos, remaining);
                        // Text styles take the system font size for the listed count values and
                        // the HZK size for every other count.
                        if (this.header.count >= 400010 && this.header.count <= 400017
                                || this.header.count == 400001
                                || this.header.count == 400002
                                || this.header.count == 400039) {
                            route.header.fontSize = TextRecord.SYSTEM_FONT_SIZE;
                        } else {
                            route.header.fontSize = TextRecord.HZK_FONT_SIZE;
                        }
                        parsed[n] = route;
                    }
                }
            }

            // A single element serves every zoom level, so no lookup table is built.
            if (itemCount == 1) {
                this.header.active = false;
                this.singleElement = parsed[0];
            } else {
                // one element index per zoom level, -1 where the level has none
                int[] indices = new int[18];
                // The table is read in place at pos without advancing it; the shared pos += 72
                // below steps over it.
                for (int n = 0; n < 18; ++n) {
                    indices[n] = BlockCodec.readIntLE(buf, pos + n * 4);
                }

                this.header.active = true;
                this.elements = new StyleElement[18];

                for (int n = 0; n < 18; ++n) {
                    // Several levels may name the same index and so share one parsed element
                    // object.
                    if (indices[n] == -1) {
                        this.elements[n] = null;
                    } else {
                        this.elements[n] = parsed[indices[n]];
                    }
                }
            }

            // 18 indices × 4 bytes = 72. The table is stepped over in both branches, so a
            // single-element record still carries it.
            pos += 72;

            // Bytes consumed, so the caller can step to the next record.
            return pos - offset;
        }
    }

    /**
     * Picks this entry's element and the other entry's element for the canvas scale and draws
     * through drawElement; nothing happens when canvas or opts is null. other must yield a
     * TextStyle (a mode-4 entry), since its element is cast to one.
     */
    public void draw(Channel ctx, MapCanvas canvas, LayoutBoard layout,
            RenderOptions opts, StyleEntry other, ListEntry entry) {
        if (canvas != null && opts != null) {
            int tileIndex = canvas.getScale();
            StyleElement self = this.findElement(tileIndex);
            TextStyle rc2 = null;
            if (null != other) {
                rc2 = (TextStyle) other.findElement(tileIndex);
            }

            this.drawElement(ctx, canvas, layout, self, rc2, opts, entry);
        }
    }

    /**
     * Counterpart of draw with the same element lookup, but the features come from a Drawable and
     * the highlight flag from the VectorLayer.
     */
    public void drawWithIterator(MapCanvas canvas, LayoutBoard layout,
            VectorLayer ctx, StyleEntry other, Drawable entry) {
        if (canvas != null && ctx != null) {
            int tileIndex = canvas.getScale();
            StyleElement self = this.findElement(tileIndex);
            StyleElement rc2 = null;
            if (null != other) {
                rc2 = other.findElement(tileIndex);
            }

            this.drawElementWithIterator(canvas, layout, self, (TextStyle) rc2,
                    ctx, entry);
        }
    }

    /**
     * Draws one feature held in entry. Only icons (mode 1) and lines (mode 2) are handled; other
     * modes draw nothing. The layout is used only when rc2 is present, and rc2's font size and
     * flags feed label sizes only when opts.highlight is set.
     */
    void drawElement(Channel ctx, MapCanvas canvas, LayoutBoard layout,
            StyleElement element, TextStyle rc2, RenderOptions opts, ListEntry entry) {
        ShapeRenderer renderer = canvas.getRenderer();
        MapTransform tf = canvas.getTransform();
        BoundingBox bounds = canvas.getBounds();
        Rect clipRect = canvas.getClipRect();
        LayoutBoard layout2 = null;
        // Stays -1 on this path, unlike drawElementWithIterator, which uses the text style's
        // priority.
        int labelId = -1;
        byte labelSize = 0;
        short labelFlags = 0;
        boolean showIcons = opts.highlight;
        boolean showLabels = ctx.isLabelEnabled();
        boolean allowOverlap = ctx.isOverlapAllowed();
        if (null != rc2) {
            layout2 = layout;
            if (showIcons) {
                labelSize = rc2.header.fontSize;
                labelFlags = rc2.header.labelFlags;
            }
        }

        switch (this.header.mode) {
            case 1: {
                IconStyle element1 = (IconStyle) element;
                if (null == layout2 && !showIcons) {
                    layout2 = layout;
                }

                // Icons are drawn directly when highlight is off, or when it is on but there is no
                // text style (layout2 still null). Only highlight together with a text style
                // queues the icon in the layout.
                if (!showIcons || null == layout2) {
                    renderer.setFillColor(element1.header.fillColor);
                    renderer.setPenColor(element1.header.penColor);
                    renderer.setLineWidth(element1.header.lineWidth);
                    // Only a flags value of 1 draws a sprite; for 0 and other values the pen and
                    // fill are set and nothing more is drawn.
                    if (0 != element1.header.flags) {
                        if (1 == element1.header.flags) {
                            // Icons need a point feature: an entry with a non-zero count is
                            // skipped, and the rest is treated as PoiSettings.
                            if (entry.getCount() != 0) {
                                return;
                            }

                            MapPoint spt = ((PoiSettings) entry).anchor;
                            // Points outside the visible bounds are not drawn.
                            if (!this.isInView(spt, bounds)) {
                                return;
                            }

                            IntPoint spt1 = new IntPoint();
                            tf.transformPoint(spt, spt1);
                            // Centres the sprite on the point, so a 16×12 icon at screen (100, 50)
                            // is drawn from (92, 44).
                            spt1.x -= element1.header.iconWidth / 2;
                            spt1.y -= element1.header.iconHeight / 2;
                            this.host.getIndex().drawSprite(element1.header.iconName,
                                    renderer, spt1, element1.header.frame);
                        }
                    }
                } else {
                    if (entry.getCount() != 0) {
                        return;
                    }

                    PoiSettings entry1 = (PoiSettings) entry;
                    MapPoint gpt = entry1.anchor;
                    if (!this.isInView(gpt, bounds)) {
                        return;
                    }

                    IntPoint spt = new IntPoint();
                    IntPoint spt1 = new IntPoint();
                    tf.transformPoint(gpt, spt1);
                    Size spt2 = new Size();
                    spt2.width = element1.header.iconWidth;
                    spt2.height = element1.header.iconHeight;
                    // With overlap allowed and a non-empty label, the icon and its text go in as
                    // one box whose glyph cells are labelSize square; otherwise only the icon is
                    // queued. 240 & labelFlags keeps bits 4 to 7 of the flags.
                    if (allowOverlap && entry1.getLabel() != null) {
                        int len = entry1.getLabel().length();
                        if (0 != len) {
                            Size gsz = new Size();
                            gsz.width = labelSize;
                            gsz.height = labelSize;
                            layout2.addBox(labelId, spt1, spt2, gsz, entry1.getLabel(),
                                    len, element1, rc2);
                        } else {
                            layout2.addLine(labelId, spt1, spt2, 240 & labelFlags, element1);
                        }
                    } else {
                        layout2.addLine(labelId, spt1, spt2, 240 & labelFlags, element1);
                    }
                }

                LineStyle me1 = null;
                break;
            }
            case 2: {
                // Lines need an entry with count 1, treated as RouteOptions whose items are the
                // polyline's points.
                if (entry.getCount() != 1) {
                    return;
                }

                RouteOptions entry2 = (RouteOptions) entry;
                LineStyle ge1 = (LineStyle) element;
                MapPoint[] sections = entry2.items;
                boolean visible3;
                // Each LineStyle item is a layer drawn over the same points in order, so later
                // items paint on top of earlier ones.
                if (entry2.enabled) {
                    int area2 = ge1.count;

                    for (int s = 0; s < area2; ++s) {
                        renderer.setFillColor(ge1.items[s].fillColor);
                        renderer.setPenColor(ge1.items[s].penColor);
                        // Stroke parameters change only for items with state 0; otherwise the
                        // previous stroke stays in effect. Style 7 is the only style passed its
                        // pattern.
                        if (0 == ge1.items[s].state) {
                            if (ge1.items[s].style == 7) {
                                renderer.setStrokeParams(ge1.items[s].fillColor,
                                        7, ge1.items[s].offset,
                                        ge1.items[s].pattern);
                            } else {
                                renderer.setStrokeParams(ge1.items[s].fillColor,
                                        ge1.items[s].style, ge1.items[s].offset,
                                        null);
                            }
                        }

                        Size spt3 = new Size();
                        // Glyph cells are labelSize plus 4 each way, so a 12-point label gives
                        // 16×16.
                        spt3.width = labelSize + 4;
                        spt3.height = labelSize + 4;
                        visible3 = canvas.drawPolyline(sections, sections.length, true);
                        // The label is queued once, on the first layer, and only if that polyline
                        // was visible.
                        if (showIcons && showLabels && entry2.getLabel() != null
                                && visible3 && null != layout2 && 0 == s
                                && entry2.label.length() != 0) {
                            // When none of bits 0 to 3 and bit 7 (mask 143) are set, glyphs are
                            // placed plainly and the box width becomes the whole label: 12 × 5
                            // characters gives 60. Otherwise aligned placement is used with the
                            // 16-wide cell.
                            if (0 == (labelFlags & 143)) {
                                spt3.width = labelSize * entry2.label.length();
                                layout2.addPlainGlyphs(sections, sections.length,
                                        true, bounds, clipRect, tf, labelId, spt3,
                                        entry2.label, entry2.label.length(), rc2);
                            } else {
                                layout2.addAlignedGlyphs(sections, sections.length,
                                        true, bounds, clipRect, tf, labelId, spt3,
                                        entry2.label, entry2.label.length(), rc2);
                            }
                        }
                    }
                }

                // A final pass draws the line again whether or not the entry is enabled.
                // entry2.maxLength serves as fill and stroke colour and minLength as width, with
                // style 8 and the first item's offset plus 6, so ge1 needs at least one item.
                renderer.setFillColor(entry2.maxLength);
                renderer.setPenColor(ge1.items[0].penColor);
                renderer.setLineWidth(entry2.minLength);
                renderer.setStrokeParams(entry2.maxLength, 8,
                        ge1.items[0].offset + 6, null);
                boolean visible = canvas.drawPolyline(sections, sections.length, true);
                boolean pentype = false;
                LineStyle ge3 = null;
                break;
            }
            default:
                ;
        }

    }

    /**
     * Draws every feature the Drawable yields with one element. Each walk follows rewind, then
     * current and advance until isAtEnd, then close; every branch must call advance or the loop
     * never ends. Runs whose kind does not match the mode (1 icon, 2 line, 3 area) are skipped.
     */
    void drawElementWithIterator(MapCanvas canvas, LayoutBoard layout,
            StyleElement element, TextStyle rc2, VectorLayer ctx, Drawable iterator) {
        ShapeRenderer renderer = canvas.getRenderer();
        MapTransform tf = canvas.getTransform();
        BoundingBox bounds = canvas.getBounds();
        Rect clipRect = canvas.getClipRect();
        LayoutBoard layout2 = null;
        byte labelId = 0;
        byte labelSize = 0;
        short labelFlags = 0;
        boolean showIcons = ctx.highlight;
        // The layout and the text style's priority, size and flags are used only when a text style
        // exists and highlight is set; otherwise label id and size stay 0.
        if (null != rc2 && showIcons) {
            layout2 = layout;
            labelId = rc2.header.priority;
            labelSize = rc2.header.fontSize;
            labelFlags = rc2.header.labelFlags;
        }

        switch (this.header.mode) {
            case 1:
                IconStyle element1 = (IconStyle) element;
                if (null == layout2 && !showIcons) {
                    layout2 = layout;
                }

                LineStyle ge;
                // layout2 is null here only when highlight is set but there is no text style, and
                // then sprites are drawn directly. With highlight off, icons are queued through
                // the layout instead.
                if (null == layout2) {
                    renderer.setFillColor(element1.header.fillColor);
                    renderer.setPenColor(element1.header.penColor);
                    renderer.setLineWidth(element1.header.lineWidth);
                    if (0 != element1.header.flags) {
                        if (1 == element1.header.flags) {
                            iterator.rewind();

                            while (!iterator.isAtEnd()) {
                                ElementRun s = iterator.current();
                                if (1 != s.kind) {
                                    iterator.advance();
                                    ge = null;
                                } else {
                                    MapPoint spt1 = s.point;
                                    if (!this.isInView(spt1, bounds)) {
                                        iterator.advance();
                                        ge = null;
                                    } else {
                                        IntPoint spt = new IntPoint();
                                        tf.transformPoint(spt1, spt);
                                        // Unlike drawElement, the sprite is drawn at the
                                        // transformed point itself, not centred on it.
                                        this.host.getIndex().drawSprite(element1.header.iconName,
                                                renderer, spt, element1.header.frame);
                                        iterator.advance();
                                        ge = null;
                                    }
                                }
                            }

                            iterator.close();
                            ge = null;
                        }
                    }
                } else {
                    iterator.rewind();

                    while (!iterator.isAtEnd()) {
                        ElementRun s = iterator.current();
                        if (1 != s.kind) {
                            iterator.advance();
                            ge = null;
                        } else {
                            MapPoint spt1 = s.point;
                            if (!this.isInView(spt1, bounds)) {
                                iterator.advance();
                                ge = null;
                            } else {
                                IntPoint spt = new IntPoint();
                                IntPoint spt2 = new IntPoint();
                                tf.transformPoint(spt1, spt2);
                                Size spt3 = new Size();
                                spt3.width = element1.header.iconWidth;
                                spt3.height = element1.header.iconHeight;
                                // The text joins the box only when highlight is on and the run's
                                // text is non-empty; otherwise only the icon is queued.
                                if (showIcons) {
                                    int area = s.text.length();
                                    if (0 != area) {
                                        Size gsz = new Size();
                                        gsz.width = labelSize;
                                        gsz.height = labelSize;
                                        layout2.addBox(labelId, spt2, spt3, gsz, s.text,
                                                area, element1, rc2);
                                    } else {
                                        layout2.addLine(labelId, spt2, spt3, 240 & labelFlags,
                                                element1);
                                    }
                                } else {
                                    layout2.addLine(labelId, spt2, spt3, 240 & labelFlags,
                                            element1);
                                }

                                LineStyle me1 = null;
                                iterator.advance();
                            }
                        }
                    }

                    iterator.close();
                    ge = null;
                }
                break;
            case 2:
                LineStyle ge1 = (LineStyle) element;
                int area2 = ge1.count;

                // The iterator is rewound for every style item, so each layer walks all line runs
                // again; it is closed once, after the last layer.
                for (int item = 0; item < area2; ++item) {
                    renderer.setFillColor(ge1.items[item].fillColor);
                    renderer.setPenColor(ge1.items[item].penColor);
                    if (0 == ge1.items[item].state) {
                        if (ge1.items[item].style == 7) {
                            renderer.setStrokeParams(ge1.items[item].fillColor,
                                    ge1.items[item].style, ge1.items[item].offset,
                                    ge1.items[item].pattern);
                        } else {
                            renderer.setStrokeParams(ge1.items[item].fillColor,
                                    ge1.items[item].style, ge1.items[item].offset,
                                    null);
                        }
                    }

                    Size glyphSize = new Size();
                    glyphSize.width = labelSize + 4;
                    glyphSize.height = labelSize + 4;
                    iterator.rewind();

                    while (!iterator.isAtEnd()) {
                        ElementRun s1 = iterator.current();
                        if (2 != s1.kind) {
                            iterator.advance();
                            ge = null;
                        } else {
                            TileRun[] run = s1.runs;
                            int runCount = run.length;

                            for (int t = 0; t < runCount; ++t) {
                                TileRun tileRun = run[t];
                                boolean visible4 = false;
                                boolean visible3;
                                // Style 5 items draw nothing but count as visible, so a label can
                                // still be placed on that run.
                                if (5 != ge1.items[item].style) {
                                    visible3 = canvas.drawPolyline(tileRun.points, tileRun.length, true);
                                } else {
                                    visible3 = true;
                                }

                                boolean pentype = false;
                                // A tilted view (non-zero tilt) passes true to glyph placement,
                                // and a flat view passes false.
                                if (tf.getTilt() != 0) {
                                    pentype = true;
                                }

                                // Labels go only on the first layer, once per tile run, and need
                                // highlight, a visible run, a layout and non-empty text.
                                if (showIcons && visible3 && null != layout2
                                        && 0 == item && s1.text.length() != 0) {
                                    if (0 == (labelFlags & 143)) {
                                        glyphSize.width = labelSize * s1.text.length();
                                        layout2.addPlainGlyphs(tileRun.points,
                                                tileRun.length, pentype, bounds, clipRect, tf,
                                                labelId, glyphSize, s1.text,
                                                s1.text.length(), rc2);
                                    } else {
                                        layout2.addAlignedGlyphs(tileRun.points,
                                                tileRun.length, pentype, bounds, clipRect, tf,
                                                labelId, glyphSize, s1.text,
                                                s1.text.length(), rc2);
                                    }
                                }
                            }

                            iterator.advance();
                        }
                    }
                }

                LineStyle me3 = null;
                iterator.close();
                break;
            case 3:
                Vector e = new Vector();
                AreaStyle de = (AreaStyle) element;
                // The outline stroke comes from the first item of the area's line group. A missing
                // or empty group, or a first item with style 5, gives style 5 with colour 0 and
                // offset 1.
                if (null == de.group || de.group.count <= 0
                        || de.group.items[0].style == 5) {
                    renderer.setStrokeParams(0, 5, 1, null);
                } else {
                    renderer.setStrokeParams(de.group.items[0].fillColor,
                            de.group.items[0].style, de.group.items[0].offset,
                            de.group.items[0].pattern);
                }

                renderer.setPenColor(de.style.penColor);
                // Fill is set only for state 0, and fill styles 0 and 1 are given no pattern.
                if (0 == de.style.state) {
                    if (de.style.style != 1
                            && de.style.style != 0) {
                        renderer.setFillParams(de.style.fillColor, de.style.style,
                                de.style.pattern);
                    } else {
                        renderer.setFillParams(de.style.fillColor, de.style.style, null);
                    }
                }

                iterator.rewind();

                while (!iterator.isAtEnd()) {
                    ElementRun current = iterator.current();
                    if (3 != current.kind) {
                        iterator.advance();
                        ge = null;
                    } else {
                        TileRun[] runs = current.runs;
                        int runCount = runs.length;

                        for (int r = 0; r < runCount; ++r) {
                            TileRun tileRun = runs[r];
                            // deferred runs are drawn after all others with the outline color
                            if (!tileRun.deferred) {
                                canvas.drawTile(tileRun.points, tileRun.length, true,
                                        tileRun.extra);
                                ge = null;
                            } else {
                                // A deferred run keeps its points, length and extra data until
                                // every run has been walked.
                                PendingDraw pending = new PendingDraw();
                                pending.length = tileRun.length;
                                pending.points = tileRun.points;
                                pending.extra = tileRun.extra;
                                e.addElement(pending);
                                ge = null;
                            }
                        }

                        ge = null;
                        iterator.advance();
                    }
                }

                iterator.close();
                // Deferred runs are stroked and filled in the area's pen colour, on top of
                // everything drawn before them.
                if (e.size() > 0) {
                    renderer.setStrokeParams(de.style.penColor, 5, 1, null);
                    renderer.setFillParams(de.style.penColor, 0, null);

                    for (int n = 0; n < e.size(); ++n) {
                        PendingDraw pending = (PendingDraw) e.elementAt(n);
                        canvas.drawTile(pending.points, pending.length, true, pending.extra);
                        pending = null;
                    }
                }

                break;
            default:
                ;
        }

    }

    /**
     * Returns the element for the zoom level of tile, or singleElement for every tile when the
     * record has one element. Returns null only if all 18 slots are empty.
     */
    public StyleElement findElement(int tile) {
        if (this.header.active) {
            int level = MapScale.getZoomLevel(tile);
            if (this.elements[level] != null) {
                return this.elements[level];
            } else {
                // fall back to the nearest defined level, higher levels first
                int index;
                // With elements only at levels 3 and 9, level 5 yields level 9's element even
                // though 3 is nearer.
                for (index = level + 1; index < 18; ++index) {
                    if (this.elements[index] != null) {
                        return this.elements[index];
                    }
                }

                for (index = level - 1; index >= 0; --index) {
                    if (this.elements[index] != null) {
                        return this.elements[index];
                    }
                }

                return null;
            }
        } else {
            return this.singleElement;
        }
    }

    /**
     * Inclusive test with y as latitude and x as longitude, so a point exactly on an edge counts
     * as in view.
     */
    boolean isInView(MapPoint point, BoundingBox boundBox) {
        return point.y >= boundBox.minLatitude
                && point.x >= boundBox.minLongitude
                && point.y <= boundBox.maxLatitude
                && point.x <= boundBox.maxLongitude;
    }
}
