/*
 * Draws map geometry onto a MIDP Graphics, which setGraphics must supply before any other call.
 * drawPolyline strokes solid or dashed by strokeMode, and each piece ends in drawSegment: a
 * hairline when lineStyle is 1, otherwise a filled thick line whose width is lineStyle. drawPath
 * scanline-fills a polygon when setFillParams has set dashedPath, and drawEdges outlines it.
 * setStrokeParams must run before setFillParams, which reads strokeMode. Text uses the system font
 * or HzkFontRenderer.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class ShapeRenderer {
    private Graphics graphics;
    private int lineWidth;
    private int color;
    private int backgroundColor;
    /**
     * 7 gives dashes with a 16-unit period, 2 a 10-unit period, 5 suppresses drawEdges, and
     * anything else draws solid lines.
     */
    private int strokeMode;
    /**
     * Doubles as the line width: 1 means hairline, and any other value goes to drawThickLine as
     * the width.
     */
    private int lineStyle;
    private int fillColor;
    private int outlineMode;
    /**
     * When true, drawPath fills instead of stroking and drawEdges draws outlines.
     */
    private boolean dashedPath;
    /**
     * Selects the drawThickLine mode whose half-width grows with the y coordinate.
     */
    protected boolean roundedEnds;
    
    public ShapeRenderer() {
        super();
        this.strokeMode = 0;
        this.lineStyle = 1;
        this.backgroundColor = 12632256;
        this.roundedEnds = false;
    }
    
    void reset() {
    }
    
    /**
     * n is the count of points used from the array, which may be longer.
     */
    void drawPolyline(final IntPoint[] points, final int n) {
        switch (this.strokeMode) {
            case 7: {
                this.drawStrokedPolyline(points, n, 16);
                break;
            }
            case 2: {
                this.drawStrokedPolyline(points, n, 10);
                break;
            }
            default: {
                this.drawSolidPolyline(points, n);
                break;
            }
        }
    }
    
    private void drawSolidPolyline(final IntPoint[] array, final int n) {
        for (int i = 0; i < n - 1; ++i) {
            // Only the last segment gets the end flag, so shallow segments get end caps only at
            // the end of the whole line.
            if (i == n - 2) {
                this.drawSegment(array[i].x, array[i].y, array[i + 1].x, array[i + 1].y, this.lineStyle, true);
            }
            else {
                this.drawSegment(array[i].x, array[i].y, array[i + 1].x, array[i + 1].y, this.lineStyle, false);
            }
        }
    }
    
    private void drawStrokedPolyline(final IntPoint[] array, final int n, final int n2) {
        // drawing tells whether the current period is a visible dash. n3 is how far the pattern
        // had got into its period when the previous segment ended, so dashes carry over across
        // vertices.
        boolean drawing = false;
        int n3 = 0;
        for (int i = 0; i < n - 1; ++i) {
            final int x = array[i].x;
            final int y = array[i].y;
            final int x2 = array[i + 1].x;
            final int y2 = array[i + 1].y;
            int n4 = x;
            int n5 = y;
            // The length is truncated to int; segments of length 0 are skipped and leave the phase
            // and the drawing state unchanged.
            final int n6 = (int)Math.sqrt((x2 - x) * (x2 - x) + (y2 - y) * (y2 - y));
            if (n6 <= 0) {
                continue;
            }
            // The count of period boundaries inside this segment. Example: period 10, length 25
            // and phase 0 give boundaries at 10 and 20; up to 10 is a gap, 10 to 20 is drawn, and
            // phase 5 carries on to the next segment.
            final int n7 = (n6 + n3) / n2;
            for (int j = 0; j < n7; ++j) {
                // Distance along the segment to boundary j; the first one lies n2 - n3 in, where
                // the period begun on the previous segment ends.
                final int n8 = n2 - n3 + n2 * j;
                final int n9 = (int)((float)((x2 - x) * n8) / n6 + x);
                final int n10 = (int)((float)((y2 - y) * n8) / n6 + y);
                if (drawing) {
                    if (j == n7 - 1) {
                        this.drawSegment(n4, n5, n9, n10, this.lineStyle, true);
                    }
                    else {
                        this.drawSegment(n4, n5, n9, n10, this.lineStyle, false);
                    }
                }
                // n8 + n3 equals n2 * (j + 1), so the state flips at every boundary.
                if ((n8 + n3) % n2 == 0) {
                    drawing = !drawing;
                }
                n4 = n9;
                n5 = n10;
            }
            n3 = (n6 + n3) % n2;
            // If the segment ends inside a visible dash, the rest of it up to the vertex is drawn
            // here.
            if (n3 <= 0 || !drawing) {
                continue;
            }
            this.drawSegment(n4, n5, x2, y2, this.lineStyle, true);
        }
    }
    
    void drawPath(final IntPoint[] array, final int n) {
        // In fill mode the points form a closed polygon; otherwise they are joined as an open
        // hairline path in the current color, with no closing edge.
        if (this.dashedPath) {
            this.drawFilledPolygon(array, n);
        }
        else {
            for (int i = 0; i < n - 1; ++i) {
                this.graphics.drawLine(array[i].x, array[i].y, array[i + 1].x, array[i + 1].y);
            }
        }
    }
    
    /** Strokes the edges of a filled area whose bit is set in edges (bit i&7 of byte i>>3 is
     * the edge from point i to the next; all edges when edges is null). */
    void drawEdges(final IntPoint[] array, final int n, final byte[] edges) {
        // Outlines apply only in fill mode, and strokeMode 5 leaves filled areas without an
        // outline.
        if (!this.dashedPath || this.strokeMode == 5) {
            return;
        }
        this.graphics.setColor(this.color);
        for (int i = 0; i < n; ++i) {
            if (edges == null || ((i >> 3) < edges.length && (edges[i >> 3] & (1 << (i & 7))) != 0)) {
                final int j = (i + 1) % n;
                this.drawSegment(array[i].x, array[i].y, array[j].x, array[j].y, this.lineStyle, true);
            }
        }
    }
    
    public void fillRectangle(final Rect rect) {
        this.graphics.fillRect(rect.left, rect.top, rect.width, rect.height);
    }
    
    public void drawRectangle(final Rect rect) {
        this.graphics.drawRect(rect.left, rect.top, rect.width, rect.height);
    }
    
    public void drawText(final IntPoint intPoint, final String s, final byte b, final int n, final boolean b2, final int n2, final int n3) {
        final String value = String.valueOf(StringUtil.fromChars(s.toCharArray()));
        // The system font size draws with AppContext's font; any other size goes to
        // HzkFontRenderer as GB2312 bytes.
        if (TextRecord.SYSTEM_FONT_SIZE == b) {
            // Strings that start with one of three full-width characters are converted with
            // StringUtil.toHalfWidth, on this path only.
            final String halfWidth = value.startsWith("\uff27") ? StringUtil.toHalfWidth(value) : (value.startsWith("\uff33") ? StringUtil.toHalfWidth(value) : (value.startsWith("\uff38") ? StringUtil.toHalfWidth(value) : value));
            if (b2) {
                this.drawOutlinedText(intPoint, halfWidth, n, n2, n3);
            }
            else {
                this.graphics.setFont(AppContext.getInstance().getFont());
                // Anchor 20 is TOP | LEFT; every text path lifts y by 6.
                this.graphics.drawString(halfWidth, intPoint.x, intPoint.y - 6, 20);
            }
        }
        else {
            try {
                // If GB2312 is unsupported, the exception is swallowed and nothing is drawn.
                final byte[] bytes = value.getBytes("GB2312");
                HzkFontRenderer.getInstance().drawText(this.graphics, bytes, intPoint.x, intPoint.y - 6, 120, 160, b2, n2, n3);
            }
            catch (UnsupportedEncodingException ex) {}
        }
    }
    
    private void drawOutlinedText(final IntPoint intPoint, final String s, final int n, final int n2, final int color) {
        this.graphics.setFont(AppContext.getInstance().getFont());
        final int x = intPoint.x;
        final int n3 = intPoint.y - 6;
        // Draws the text at the eight neighbouring offsets in the outline color, then once at the
        // centre in color n2, which stays the current color.
        this.graphics.setColor(color);
        this.graphics.drawString(s, x + 1, n3, 20);
        this.graphics.drawString(s, x - 1, n3, 20);
        this.graphics.drawString(s, x, n3 - 1, 20);
        this.graphics.drawString(s, x, n3 + 1, 20);
        this.graphics.drawString(s, x + 1, n3 + 1, 20);
        this.graphics.drawString(s, x + 1, n3 - 1, 20);
        this.graphics.drawString(s, x - 1, n3 - 1, 20);
        this.graphics.drawString(s, x - 1, n3 + 1, 20);
        this.graphics.setColor(n2);
        this.graphics.drawString(s, x, n3, 20);
    }
    
    void setGraphics(final Graphics graphics) {
        this.graphics = graphics;
        // A new Graphics starts in light grey until a color setter runs.
        this.graphics.setColor(192, 192, 192);
    }
    
    /**
     * Stores the color for drawEdges and also makes it the current color.
     */
    public void setColorAndStyle(final int n, final int color) {
        this.graphics.setColor(this.color = color);
        this.lineStyle = n;
    }
    
    public void setStrokeParams(final int color, final int strokeMode, final int lineStyle, final byte[] array) {
        this.graphics.setColor(this.color = color);
        this.strokeMode = strokeMode;
        this.lineStyle = lineStyle;
        if (strokeMode == 7 && array != null) {
            final Vector<Float> vector = new Vector<Float>(64);
            int k = 0;
            int n2 = 0;
            for (int n = 1; n < 64; ++n) {
                ++k;
                if (array[n] != array[n - 1]) {
                    vector.addElement(new Float(k));
                    k = 0;
                    ++n2;
                }
            }
            vector.addElement(new Float(k));
            final float[] array2 = new float[vector.size()];
            for (int n4 = 0; n4 < vector.size(); ++n4) {
                array2[n4] = (float)vector.elementAt(n4);
            }
        }
    }
    
    public void setFillParams(final int fillColor, final int outlineMode, final byte[] array) {
        this.fillColor = fillColor;
        this.outlineMode = outlineMode;
        // dashedPath ends up depending only on outlineMode, where any value but 1 turns fill mode
        // on; with strokeMode 5 the fill color stays selected either way.
        if (this.strokeMode == 5) {
            this.dashedPath = true;
            this.graphics.setColor(this.fillColor);
        }
        if (this.outlineMode != 1) {
            this.dashedPath = true;
            this.graphics.setColor(this.fillColor);
        }
        else {
            this.dashedPath = false;
        }
    }
    
    public void drawEncodedText(final String s, final int n, final int n2, final int n3, final int n4, final byte[] array) {
    }
    
    public void setFillColor(final int color) {
        this.graphics.setColor(color);
    }
    
    public void setPenColor(final int color) {
        this.graphics.setColor(color);
    }
    
    public void setLineWidth(final int lineWidth) {
        this.lineWidth = lineWidth;
    }
    
    public void drawSprite(final Sprite sprite, final IntPoint intPoint, final int n) {
        if (sprite == null) {
            return;
        }
        final int frameSequenceLength = sprite.getFrameSequenceLength();
        // Out-of-range frame indices draw nothing. setPosition places the top-left corner, so
        // subtracting half the height centres the sprite vertically on the point.
        if (n >= 0 && n < frameSequenceLength) {
            final int n2 = sprite.getHeight() / 2;
            sprite.setFrame(n);
            sprite.setPosition(intPoint.x, intPoint.y - n2);
            sprite.paint(this.graphics);
        }
    }
    
    void applyColor(final int color) {
        this.graphics.setColor(color);
    }
    
    public void setRoundedEnds(final boolean roundedEnds) {
        this.roundedEnds = roundedEnds;
    }
    
    private void drawFilledPolygon(final IntPoint[] array, final int n) {
        if (n < 1) {
            return;
        }
        this.scanFillPolygon(array, n);
    }
    
    private void scanFillPolygon(final IntPoint[] array, final int n) {
        if (n <= 0) {
            return;
        }
        // Holds the x crossings of one scanline; each edge adds at most one, so 2n leaves spare
        // room.
        final int[] array2 = new int[n * 2];
        int n2 = array[0].y;
        int n3 = array[0].y;
        for (int i = 1; i < n; ++i) {
            if (array[i].y < n2) {
                n2 = array[i].y;
            }
            if (array[i].y > n3) {
                n3 = array[i].y;
            }
        }
        // The top row is raised to getClipY and the bottom row is lowered to getClipHeight.
        if (n2 < this.graphics.getClipY()) {
            n2 = this.graphics.getClipY();
        }
        if (n3 > this.graphics.getClipHeight()) {
            n3 = this.graphics.getClipHeight();
        }
        for (int j = n2; j <= n3; ++j) {
            int n4 = 0;
            for (int k = 0; k < n; ++k) {
                int n5;
                int n6;
                // Edge k joins the previous point to point k; edge 0 closes the polygon from the
                // last point to the first.
                if (k <= 0) {
                    n5 = n - 1;
                    n6 = 0;
                }
                else {
                    n5 = k - 1;
                    n6 = k;
                }
                int y = array[n5].y;
                int y2 = array[n6].y;
                int x;
                int x2;
                if (y < y2) {
                    x = array[n5].x;
                    x2 = array[n6].x;
                }
                else {
                    // Horizontal edges are skipped; the others are oriented so that y < y2.
                    if (y <= y2) {
                        continue;
                    }
                    x = array[n5].x;
                    x2 = array[n6].x;
                    final int n7 = y2;
                    y2 = y;
                    y = n7;
                    final int n8 = x2;
                    x2 = x;
                    x = n8;
                }
                // The half-open range [y, y2) keeps a vertex shared by two edges from counting
                // twice. Example: edge (0,0) to (10,3) on row 1 gives 1000 / 3 = 333, then (333 +
                // 50) / 100 = 3, so x = 3.
                if (j >= y && j < y2) {
                    final int n9 = (j - y) * (x2 - x);
                    array2[n4++] = (int)(((long)(n9 * 100) / (y2 - y) + 50L) / 100L + x);
                }
                else if (j == n3 && j > y && j <= y2) {
                    final int n10 = (j - y) * (x2 - x);
                    array2[n4++] = (int)(((long)(n10 * 100) / (y2 - y) + 50L) / 100L + x);
                }
            }
            // Insertion-sorts the crossings; consecutive pairs are then filled, so inside and
            // outside alternate.
            for (int l = 1; l < n4; ++l) {
                final int n11 = array2[l];
                int n12 = l;
                while (n12 > 0 && array2[n12 - 1] > n11) {
                    array2[n12] = array2[n12 - 1];
                    --n12;
                }
                array2[n12] = n11;
            }
            for (int n13 = 0; n13 < n4; n13 += 2) {
                this.drawHorizontalSpan(array2[n13], array2[n13 + 1], j);
            }
        }
        final int[] array3 = null;
    }
    
    /**
     * Clamps the span to [0, getClipWidth()] with x <= x2 and the row to [0, getClipHeight()],
     * then draws a one-row line.
     */
    private void drawHorizontalSpan(int x, int x2, int bottom) {
        if (x < 0) {
            x = 0;
        }
        if (x2 < x) {
            x2 = x;
        }
        if (x2 > this.graphics.getClipWidth()) {
            x2 = this.graphics.getClipWidth();
        }
        if (x > x2) {
            x = x2;
        }
        if (bottom < 0) {
            bottom = 0;
        }
        if (bottom > this.graphics.getClipHeight()) {
            bottom = this.graphics.getClipHeight();
        }
        this.graphics.drawLine(x, bottom, x2, bottom);
    }
    
    public void drawThickLine(final int n, final int n2, final int n3, final int n4, final int n5, final boolean b) {
        if (this.roundedEnds) {
            // Each end's half-width is width * y / (30 + 20 * width). Example: width 3 gives 270 /
            // 90 = 3 at y 90 and 6 at y 180.
            final int n6 = n5 * n2 / (30 + 20 * n5);
            final int n7 = n5 * n4 / (30 + 20 * n5);
            if (n6 == 0 && n7 == 0) {
                this.graphics.drawLine(n, n2, n3, n4);
            }
            else {
                final int n8 = n6 << 1;
                final int n9 = n7 << 1;
                // Steep lines are widened horizontally and always get round caps; shallow lines
                // are widened vertically and get caps only when b is true.
                if (Math.abs(n3 - n) < Math.abs(n4 - n2)) {
                    this.graphics.fillTriangle(n - n6, n2, n + n6, n2, n3 + n7, n4);
                    this.graphics.fillTriangle(n - n6, n2, n3 + n7, n4, n3 - n7, n4);
                    this.graphics.fillArc(n - n6, n2 - n6, n8, n8, 0, 360);
                    this.graphics.fillArc(n3 - n7, n4 - n7, n9, n9, 0, 360);
                }
                else {
                    this.graphics.fillTriangle(n, n2 - n6, n, n2 + n6, n3, n4 + n7);
                    this.graphics.fillTriangle(n, n2 - n6, n3, n4 - n7, n3, n4 + n7);
                    if (b) {
                        this.graphics.fillArc(n - n6, n2 - n6, n8, n8, 0, 360);
                        this.graphics.fillArc(n3 - n7, n4 - n7, n9, n9, 0, 360);
                    }
                }
            }
        }
        else {
            // One half-width for both ends, half the width rounded with halves going up: 3 gives
            // 2, 5 gives 3. Caps have diameter width - 1.
            final int n10 = (int)(n5 / 2.0 + 0.5);
            final int n11 = n5 - 1;
            if (Math.abs(n3 - n) < Math.abs(n4 - n2)) {
                this.graphics.fillTriangle(n - n10, n2, n + n10, n2, n3 + n10, n4);
                this.graphics.fillTriangle(n - n10, n2, n3 + n10, n4, n3 - n10, n4);
                this.graphics.fillArc(n - n10, n2 - n10, n11, n11, 0, 360);
                this.graphics.fillArc(n3 - n10, n4 - n10, n11, n11, 0, 360);
            }
            else {
                this.graphics.fillTriangle(n, n2 - n10, n, n2 + n10, n3, n4 + n10);
                this.graphics.fillTriangle(n, n2 - n10, n3, n4 - n10, n3, n4 + n10);
                if (b) {
                    this.graphics.fillArc(n - n10, n2 - n10, n11, n11, 0, 360);
                    this.graphics.fillArc(n3 - n10, n4 - n10, n11, n11, 0, 360);
                }
            }
        }
    }
    
    /**
     * The choice rests on the stored lineStyle rather than n5; every caller passes lineStyle as
     * n5, so the two agree.
     */
    private void drawSegment(final int n, final int n2, final int n3, final int n4, final int n5, final boolean b) {
        if (this.lineStyle == 1) {
            this.graphics.drawLine(n, n2, n3, n4);
        }
        else {
            this.drawThickLine(n, n2, n3, n4, n5, b);
        }
    }
}
