/*
 * Part of the stand-in for the 畅易行 (002) server, which can't be had: compiles the area data into
 * the client's map formats. The map header pak0 (TileSource.readHeader, little-endian), the raw
 * tiles (as TileSource.addTile, BlockCodec.repackBlock and Drawable read them), the traffic road
 * sets *.db (TrafficLayer.drawTile, big-endian), the style archives d.bin/n.bin (StyleArchive,
 * little-endian) and the stand-in traffic status of each road (MapDownloadCallback).
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class MapCompiler {

    /** pak0 shift: a tile of data level l is 2^(l + SHIFT) units wide. */
    static final int SHIFT = 7;
    static final int MIN_LEVEL = 0, MAX_LEVEL = 6;

    // Sections (tile layer ids), listed top to bottom: the client draws its layers from the last
    // to the first (MapRenderer), so section 0 ends on top and the areas, last, at the bottom.
    static final int SEC_POI = 0, SEC_NAME = 1, SEC_ROAD = 2, SEC_RAIL = 3, SEC_AREA = 4;

    // Style codes (StyleArchive entries) named by the pak0 rules.
    static final int ST_AREA = 100000;      // + 1 water, 2 park, 3 building (mode 3)
    static final int ST_ROAD = 200000;      // + road class 1..4 (mode 2)
    static final int ST_RAIL = 200010;      // mode 2
    static final int ST_POI = 300000;       // + category class (mode 1)
    static final int ST_ANCHOR = 300100;    // area name anchor, no icon (mode 1)
    static final int LB_ROAD = 400020;      // + road class 1..4 (mode 4)
    static final int LB_NAME = 400030, LB_POI = 400031;

    static final String[] AREA_KINDS = { "water", "park", "building" };

    final AreaData data;

    public MapCompiler(AreaData data) {
        this.data = data;
    }

    static int areaClass(String kind) {
        for (int i = 0; i < AREA_KINDS.length; i++) if (AREA_KINDS[i].equals(kind)) return i + 1;
        return 3;
    }

    // ------------------------------------------------------------------ pak0

    public byte[] pak0() {
        Buf b = new Buf(true);
        b.i32((int) data.crc);                      // +0 data version (our choice)
        b.u8(SHIFT);                                // +4
        for (int i = 5; i < 36; i++) b.u8(0);
        b.i32(data.minX - 500);                     // +36 minLon
        b.i32(data.maxY + 500);                     // +40 maxLat
        b.i32(data.maxX + 500);                     // +44 maxLon
        b.i32(data.minY - 500);                     // +48 minLat
        b.u8(MIN_LEVEL);                            // +52
        b.u8(MAX_LEVEL);                            // +53
        b.u16(5);                                   // +54 sections
        int[][] poi = new int[data.categories.size() + 1][];
        for (int k = 0; k < poi.length; k++) poi[k] = new int[] { k + 1, k + 1, ST_POI + k + 1, LB_POI };
        section(b, "兴趣点", 12, 17, true, poi);
        section(b, "地名", 10, 17, true, new int[][] { { 1, 3, ST_ANCHOR, LB_NAME } });
        section(b, "道路", 4, 17, true, new int[][] {
                { 1, 1, ST_ROAD + 1, LB_ROAD + 1 }, { 2, 2, ST_ROAD + 2, LB_ROAD + 2 },
                { 3, 3, ST_ROAD + 3, LB_ROAD + 3 }, { 4, 4, ST_ROAD + 4, LB_ROAD + 4 } });
        section(b, "铁路", 6, 17, false, new int[][] { { 1, 1, ST_RAIL, 0 } });
        section(b, "面状", 4, 17, false, new int[][] {
                { 3, 3, ST_AREA + 3, 0 }, { 2, 2, ST_AREA + 2, 0 }, { 1, 1, ST_AREA + 1, 0 } });
        return b.bytes();
    }

    /** u16 name length, UTF-16LE name, u8 min zoom index, u8 max zoom index, u8 source (1 = primary),
     *  u8 labels on, u16 rule count, rules {u16 class min, u16 class max, i32 style, i32 label style}. */
    private static void section(Buf b, String name, int minZoom, int maxZoom, boolean labels, int[][] rules) {
        b.u16(name.length());
        for (int i = 0; i < name.length(); i++) b.u16(name.charAt(i));
        b.u8(minZoom);
        b.u8(maxZoom);
        b.u8(1);
        b.u8(labels ? 1 : 0);
        b.u16(rules.length);
        for (int[] r : rules) {
            b.u16(r[0]);
            b.u16(r[1]);
            b.i32(r[2]);
            b.i32(r[3] == 0 ? r[2] : r[3]);         // label style == style means no labels
        }
    }

    // ------------------------------------------------------------------ tiles

    /** The tile answer body, XOR 0x9D: 12 ignored bytes, count, {packLong id, length, raw tile}. */
    public byte[] tileAnswer(long id, boolean secondary) throws IOException {
        int x = (int) (id & 0xFFFFF), y = (int) ((id >> 20) & 0xFFFFF), l = (int) ((id >> 40) & 0xFFFFF);
        byte[] raw = (x == 0 && y == 0) ? pak0() : secondary || l > 20 ? emptyTile(l, x, y) : tile(l, x, y);
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bo);
        o.write("EZMAPTILES01".getBytes("US-ASCII"));
        o.writeInt(1);
        o.writeLong(id);
        o.writeInt(raw.length);
        o.write(raw);
        byte[] out = bo.toByteArray();
        for (int i = 0; i < out.length; i++) out[i] ^= (byte) 0x9D;
        return out;
    }

    static byte[] emptyTile(int l, int x, int y) {
        Buf b = new Buf(true);
        b.u8(0);
        b.varint(l);
        b.varint(x);
        b.varint(y);
        b.u8(0);                                    // no layers
        b.u8(0);                                    // no shared characters
        return b.bytes();
    }

    /** One element of a tile layer before encoding; points are absolute map units. */
    static class Elem {
        int type;           // 0 area, 1 point, 2 line
        int cls;
        String name;
        List<int[][]> parts = new ArrayList<int[][]>();
        List<boolean[]> edges = new ArrayList<boolean[]>();
    }

    /** The raw tile (l, x, y): u8 flag, varint level, x, y, u8 N + N layer ids, u8 C + C UTF-16LE
     *  characters, then per layer a varint element count and the elements sorted by class. */
    public byte[] tile(int l, int x, int y) {
        int size = 1 << (l + SHIFT);
        int x0 = x << (l + SHIFT), y0 = y << (l + SHIFT);
        List<List<Elem>> layers = new ArrayList<List<Elem>>();
        for (int i = 0; i < 5; i++) layers.add(new ArrayList<Elem>());
        double[] box = { x0, y0, x0 + size, y0 + size };
        for (AreaData.Shape a : data.areas) {
            int c = areaClass(a.kind);
            if (l >= 4 && c == 3) continue;
            addArea(layers.get(SEC_AREA), c, a.points, box);
        }
        if (l <= 4) {
            for (AreaData.Shape r : data.lines) addLine(layers.get(SEC_RAIL), 1, null, r.points, box);
        }
        for (AreaData.Road r : data.roads) {
            if (l == 2 && r.cls > 3 || l >= 4 && r.cls > 2) continue;
            addLine(layers.get(SEC_ROAD), r.cls, r.name, r.points(), box);
        }
        if (l <= 2) {
            for (AreaData.Shape a : data.areas) {
                int[] c = centre(a.points);
                addPoint(layers.get(SEC_NAME), areaClass(a.kind), a.name, c[0], c[1], x0, y0, size);
            }
        }
        if (l == 0) {
            for (AreaData.Place p : data.places) {
                addPoint(layers.get(SEC_POI), data.categoryClass(p.category), p.name, p.x, p.y, x0, y0, size);
            }
        }
        int lv = l + SHIFT;
        int cs = lv == 9 ? 1 : lv == 10 ? 2 : lv > 12 ? lv - 12 : 0;
        boolean twelve = lv > 10;
        Buf b = new Buf(true);
        b.u8(0);                                    // flag: not complete, 12-bit only above level 10
        b.varint(l);
        b.varint(x);
        b.varint(y);
        int n = 0;
        for (List<Elem> e : layers) if (!e.isEmpty()) n++;
        b.u8(n);
        for (int i = 0; i < layers.size(); i++) if (!layers.get(i).isEmpty()) b.u8(i);
        b.u8(0);                                    // names are written in place, no shared characters
        for (List<Elem> es : layers) {
            if (es.isEmpty()) continue;
            sortByClass(es);
            b.varint(es.size());
            for (Elem e : es) writeElem(b, e, x0, y0, cs, twelve);
        }
        return b.bytes();
    }

    private static void sortByClass(List<Elem> es) {
        for (int i = 1; i < es.size(); i++) {           // stable insertion sort
            Elem e = es.get(i);
            int j = i - 1;
            while (j >= 0 && es.get(j).cls > e.cls) { es.set(j + 1, es.get(j)); j--; }
            es.set(j + 1, e);
        }
    }

    private static int[] centre(int[][] pts) {
        long sx = 0, sy = 0;
        for (int[] p : pts) { sx += p[0]; sy += p[1]; }
        return new int[] { (int) (sx / pts.length), (int) (sy / pts.length) };
    }

    private static void addPoint(List<Elem> out, int cls, String name, int px, int py, int x0, int y0, int size) {
        if (px < x0 || px >= x0 + size || py < y0 || py >= y0 + size) return;
        Elem e = new Elem();
        e.type = 1;
        e.cls = cls;
        e.name = name;
        e.parts.add(new int[][] { { px, py } });
        out.add(e);
    }

    /** Clips a polyline to the tile (Liang-Barsky per segment); each piece inside becomes a part. */
    static void addLine(List<Elem> out, int cls, String name, int[][] pts, double[] box) {
        Elem e = new Elem();
        e.type = 2;
        e.cls = cls;
        e.name = name;
        List<int[]> cur = null;
        for (int i = 0; i + 1 < pts.length; i++) {
            double[] s = clipSegment(pts[i][0], pts[i][1], pts[i + 1][0], pts[i + 1][1], box);
            if (s == null) { cur = null; continue; }
            int[] a = { (int) Math.round(s[0]), (int) Math.round(s[1]) };
            int[] c = { (int) Math.round(s[2]), (int) Math.round(s[3]) };
            if (cur == null || !same(cur.get(cur.size() - 1), a)) {
                cur = new ArrayList<int[]>();
                cur.add(a);
                e.parts.add(null);
            }
            cur.add(c);
            e.parts.set(e.parts.size() - 1, cur.toArray(new int[0][]));
            if (s[4] != 0) cur = null;              // left the tile
        }
        if (!e.parts.isEmpty()) out.add(e);
    }

    private static boolean same(int[] a, int[] b) {
        return a[0] == b[0] && a[1] == b[1];
    }

    /** {x1, y1, x2, y2, 1 if the segment leaves the box}, or null when it misses the box. */
    static double[] clipSegment(double x1, double y1, double x2, double y2, double[] box) {
        double t0 = 0, t1 = 1, dx = x2 - x1, dy = y2 - y1;
        double[] p = { -dx, dx, -dy, dy };
        double[] q = { x1 - box[0], box[2] - x1, y1 - box[1], box[3] - y1 };
        for (int i = 0; i < 4; i++) {
            if (p[i] == 0) {
                if (q[i] < 0) return null;
            } else {
                double r = q[i] / p[i];
                if (p[i] < 0) { if (r > t1) return null; if (r > t0) t0 = r; }
                else { if (r < t0) return null; if (r < t1) t1 = r; }
            }
        }
        return new double[] { x1 + t0 * dx, y1 + t0 * dy, x1 + t1 * dx, y1 + t1 * dy, t1 < 1 ? 1 : 0 };
    }

    /** Clips a polygon to the tile (Sutherland-Hodgman), keeping for each edge whether it is a real
     *  boundary (true) or lies on the tile border made by the clipping (false). */
    static void addArea(List<Elem> out, int cls, int[][] pts, double[] box) {
        List<double[]> poly = new ArrayList<double[]>();        // {x, y, outgoing edge real}
        for (int[] p : pts) poly.add(new double[] { p[0], p[1], 1 });
        for (int side = 0; side < 4 && poly.size() > 2; side++) {
            List<double[]> res = new ArrayList<double[]>();
            for (int i = 0; i < poly.size(); i++) {
                double[] s = poly.get(i), e = poly.get((i + 1) % poly.size());
                boolean sin = inside(s, side, box), ein = inside(e, side, box);
                if (sin && ein) {
                    res.add(e.clone());
                } else if (sin) {
                    double[] c = cut(s, e, side, box);
                    c[2] = 0;
                    res.add(c);
                } else if (ein) {
                    double[] c = cut(s, e, side, box);
                    c[2] = s[2];
                    res.add(c);
                    res.add(e.clone());
                }
            }
            poly = res;
        }
        List<int[]> q = new ArrayList<int[]>();
        List<Boolean> real = new ArrayList<Boolean>();
        for (double[] p : poly) {
            int[] v = { (int) Math.round(p[0]), (int) Math.round(p[1]) };
            if (!q.isEmpty() && same(q.get(q.size() - 1), v)) { real.set(real.size() - 1, p[2] != 0); continue; }
            q.add(v);
            real.add(p[2] != 0);
        }
        if (q.size() > 1 && same(q.get(0), q.get(q.size() - 1))) { q.remove(q.size() - 1); real.remove(real.size() - 1); }
        if (q.size() < 3) return;
        Elem e = new Elem();
        e.type = 0;
        e.cls = cls;
        e.parts.add(q.toArray(new int[0][]));
        boolean[] r = new boolean[q.size()];
        for (int i = 0; i < r.length; i++) r[i] = real.get(i);
        e.edges.add(r);
        out.add(e);
    }

    private static boolean inside(double[] p, int side, double[] box) {
        switch (side) {
            case 0: return p[0] >= box[0];
            case 1: return p[0] <= box[2];
            case 2: return p[1] >= box[1];
            default: return p[1] <= box[3];
        }
    }

    private static double[] cut(double[] s, double[] e, int side, double[] box) {
        double t;
        if (side < 2) {
            double bx = side == 0 ? box[0] : box[2];
            t = (bx - s[0]) / (e[0] - s[0]);
        } else {
            double by = side == 2 ? box[1] : box[3];
            t = (by - s[1]) / (e[1] - s[1]);
        }
        return new double[] { s[0] + t * (e[0] - s[0]), s[1] + t * (e[1] - s[1]), 0 };
    }

    /** Element: u8 flags (bits 0-1 type, bit 2 class, bit 3 name, bit 6 more parts, bit 7 2-byte
     *  counts), varint class, name (u8 length + UTF-16LE), then the point or the parts: u8 count
     *  [u8 count >> 7], count x (x, y[, high nibbles]), areas add ceil(count/8) edge flag bytes. */
    private static void writeElem(Buf b, Elem e, int x0, int y0, int cs, boolean twelve) {
        List<int[][]> parts = new ArrayList<int[][]>();
        List<boolean[]> edges = new ArrayList<boolean[]>();
        for (int i = 0; i < e.parts.size(); i++) {           // quantize, drop repeated points
            int[][] p = e.parts.get(i);
            List<int[]> q = new ArrayList<int[]>();
            List<Boolean> ed = new ArrayList<Boolean>();
            for (int j = 0; j < p.length; j++) {
                int[] v = { coord(p[j][0] - x0, cs, twelve), coord(p[j][1] - y0, cs, twelve) };
                if (!q.isEmpty() && same(q.get(q.size() - 1), v)) continue;
                q.add(v);
                ed.add(e.type == 0 && e.edges.get(i)[j]);
            }
            if (e.type == 2 && q.size() < 2 || e.type == 0 && q.size() < 3) continue;
            parts.add(q.toArray(new int[0][]));
            boolean[] r = new boolean[ed.size()];
            for (int j = 0; j < r.length; j++) r[j] = ed.get(j);
            edges.add(r);
        }
        if (parts.isEmpty()) {                              // all of it fell on one unit: keep a dot
            int[] v = { coord(e.parts.get(0)[0][0] - x0, cs, twelve), coord(e.parts.get(0)[0][1] - y0, cs, twelve) };
            parts.add(new int[][] { v, v, v });
            edges.add(new boolean[] { true, true, true });
        }
        boolean big = false;
        for (int[][] p : parts) if (p.length > 127) big = true;
        String name = e.name == null ? "" : e.name.length() > 63 ? e.name.substring(0, 63) : e.name;
        int f = e.type | 4 | (name.length() > 0 ? 8 : 0) | (parts.size() > 1 ? 64 : 0) | (big ? 128 : 0);
        b.u8(f);
        b.varint(e.cls);
        if (name.length() > 0) {
            b.u8(name.length());
            for (int i = 0; i < name.length(); i++) b.u16(name.charAt(i));
        }
        if (e.type == 1) {
            xy(b, parts.get(0)[0], twelve);
            return;
        }
        for (int i = 0; i < parts.size(); i++) {
            int[][] p = parts.get(i);
            b.u8(p.length & 0x7F);
            if (big) b.u8(p.length >> 7);
            for (int[] v : p) xy(b, v, twelve);
            if (e.type == 0) {
                boolean[] r = edges.get(i);
                for (int k = 0; k < (p.length + 7) / 8; k++) {
                    int bits = 0;
                    for (int j = 0; j < 8 && k * 8 + j < r.length; j++) if (r[k * 8 + j]) bits |= 1 << j;
                    b.u8(bits);
                }
            }
        }
        if (parts.size() > 1) {
            b.u8(0);
            if (big) b.u8(0);
        }
    }

    /** A coordinate relative to the tile, in units of 2^cs; 255 (4095) stands for 256 (4096). */
    private static int coord(int d, int cs, boolean twelve) {
        int v = (int) Math.round(d / (double) (1 << cs));
        int max = twelve ? 4096 : 256;
        if (v < 0) v = 0;
        if (v >= max) return max - 1;
        return v == max - 1 ? max - 2 : v;
    }

    private static void xy(Buf b, int[] v, boolean twelve) {
        b.u8(v[0] & 0xFF);
        b.u8(v[1] & 0xFF);
        if (twelve) b.u8(((v[0] >> 8) & 15) | (((v[1] >> 8) & 15) << 4));
    }

    // ------------------------------------------------------------------ traffic

    /** Scale bands of the road sets: /T0j.db and /T1j.db, T = 9 (1:10k-30k) .. 5 (1:400k-600k). */
    static final int[] BAND_MAX_CLASS = { 1, 2, 2, 3, 3 };         // T = 5..9
    static final int[] BAND_OFFSET = { 300, 200, 100, 35, 12 };    // units between the two directions

    /** Road set /{band}{dir}0.db: dir 1 holds each road along its node order, dir 0 against it (two-way
     *  roads only). Header (40 B): u16 serial, u8 band, u8 shift, u16 roads, u16 length, i32 minLon,
     *  maxLat, maxLon, minLat, 16 zero bytes; 12 B per road: u16 road id, u8 (pointer >> 8) << 1 | 12-bit,
     *  u8 pointer, u16 dxMin, dyMax, dxMax, dyMin; at the pointer u8 n, n x (x, y[, high nibbles]). */
    public byte[] roadSet(int band, int dir) {
        int minX = data.minX - 500, minY = data.minY - 500, maxX = data.maxX + 500, maxY = data.maxY + 500;
        List<AreaData.Road> rs = new ArrayList<AreaData.Road>();
        List<int[][]> geo = new ArrayList<int[][]>();
        for (AreaData.Road r : data.roads) {
            if (r.cls > BAND_MAX_CLASS[band - 5] || dir == 0 && r.oneway) continue;
            int[][] p = r.points();
            if (dir == 0) {
                for (int i = 0; i < p.length / 2; i++) { int[] t = p[i]; p[i] = p[p.length - 1 - i]; p[p.length - 1 - i] = t; }
            }
            rs.add(r);
            geo.add(r.oneway ? p : offsetRight(p, BAND_OFFSET[band - 5] / 2));
        }
        int shift = 0;
        for (int[][] p : geo) {
            int[] bb = bbox(p);
            while ((bb[2] - bb[0]) >> shift > 4094 || (bb[3] - bb[1]) >> shift > 4094) shift++;
        }
        Buf head = new Buf(false), pts = new Buf(false);
        int base = 40 + 12 * rs.size();
        head.u16(0);
        head.u8(band);
        head.u8(shift);
        head.u16(rs.size());
        head.u16(0);
        head.i32(minX);
        head.i32(maxY);
        head.i32(maxX);
        head.i32(minY);
        for (int i = 0; i < 16; i++) head.u8(0);
        for (int i = 0; i < rs.size(); i++) {
            int[][] p = geo.get(i);
            int[] bb = bbox(p);
            boolean twelve = false;
            for (int[] v : p) if ((v[0] - bb[0]) >> shift > 255 || (v[1] - bb[1]) >> shift > 255) twelve = true;
            int ptr = base + pts.size();
            head.u16(rs.get(i).id);
            head.u8(((ptr >> 8) << 1) | (twelve ? 1 : 0));
            head.u8(ptr & 0xFF);
            head.u16(bb[0] - minX);
            head.u16(bb[3] - minY);
            head.u16(bb[2] - minX);
            head.u16(bb[1] - minY);
            pts.u8(Math.min(p.length, 127));
            for (int j = 0; j < Math.min(p.length, 127); j++) {
                int vx = (p[j][0] - bb[0]) >> shift, vy = (p[j][1] - bb[1]) >> shift;
                pts.u8(vx & 0xFF);
                pts.u8(vy & 0xFF);
                if (twelve) pts.u8(((vx >> 8) & 15) | (((vy >> 8) & 15) << 4));
            }
        }
        byte[] h = head.bytes(), q = pts.bytes();
        byte[] out = new byte[h.length + q.length];
        System.arraycopy(h, 0, out, 0, h.length);
        System.arraycopy(q, 0, out, h.length, q.length);
        out[6] = (byte) (out.length >> 8);
        out[7] = (byte) out.length;
        return out;
    }

    /** {minX, minY, maxX, maxY} */
    static int[] bbox(int[][] p) {
        int[] b = { Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE };
        for (int[] v : p) {
            b[0] = Math.min(b[0], v[0]); b[1] = Math.min(b[1], v[1]);
            b[2] = Math.max(b[2], v[0]); b[3] = Math.max(b[3], v[1]);
        }
        return b;
    }

    /** The polyline moved d units to the right of its direction of travel (mitred corners). */
    static int[][] offsetRight(int[][] p, double d) {
        int[][] out = new int[p.length][];
        for (int i = 0; i < p.length; i++) {
            double nx = 0, ny = 0;
            for (int k = Math.max(i - 1, 0); k < Math.min(i + 1, p.length - 1); k++) {
                double dx = p[k + 1][0] - p[k][0], dy = p[k + 1][1] - p[k][1], len = Math.hypot(dx, dy);
                if (len > 0) { nx += dy / len; ny += -dx / len; }
            }
            double len = Math.hypot(nx, ny);
            if (len > 0) { nx /= len; ny /= len; }
            double scale = (i > 0 && i < p.length - 1) ? Math.min(2, 2 / len) : 1;
            out[i] = new int[] { (int) Math.round(p[i][0] + nx * d * scale), (int) Math.round(p[i][1] + ny * d * scale) };
        }
        return out;
    }

    /** The stand-in traffic answer: "<road id>,<F>?<L>" lines split by '\r'; F is the status along the
     *  node order (road sets T1j), L against it (T0j): A jammed, B slow, C free, Z unknown. There is no
     *  live traffic: the status is drawn from the road class and the Beijing clock, 5 minutes a step. */
    public String trafficStatus(long now) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        c.setTimeInMillis(now);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        long slot = now / 300000L;
        StringBuilder sb = new StringBuilder();
        for (AreaData.Road r : data.roads) {
            if (r.cls > 3) continue;
            if (sb.length() > 0) sb.append('\r');
            sb.append(r.id).append(',').append(status(r, 1, hour, slot)).append('?')
              .append(r.oneway ? 'Z' : status(r, 0, hour, slot));
        }
        return sb.toString();
    }

    private static char status(AreaData.Road r, int dir, int hour, long slot) {
        boolean rush = hour >= 7 && hour < 10 || hour >= 17 && hour < 20;
        boolean night = hour >= 23 || hour < 6;
        double red = night ? 0.02 : rush ? 0.3 : 0.1, yellow = night ? 0.08 : rush ? 0.35 : 0.25;
        if (r.cls == 1) { red *= 1.3; yellow *= 1.2; }
        long h = (r.id * 1000003L + dir * 7919L + slot * 104729L) * 2654435761L;
        double u = ((h >>> 16) & 0xFFFF) / 65536.0;
        return u < red ? 'A' : u < red + yellow ? 'B' : 'C';
    }

    // ------------------------------------------------------------------ style archives

    /** A style archive (/d.bin by day, /n.bin by night): header 8 x u16 "STYLE", i32 records length,
     *  i32 entry count; entries i32 code, i32 mode (1 icon, 2 line, 3 area, 4 text), 132 B (our name
     *  of the entry), i32 n elements, the elements, 18 x i32 element of each zoom index. */
    public byte[] styles(boolean night) {
        Buf r = new Buf(true);
        int count = 0;
        int[][] area = night ? new int[][] { { 0x1E3A5A, -1 }, { 0x1F3D25, -1 }, { 0x3A3A44, 0x55555F } }
                : new int[][] { { 0x9EC7F3, -1 }, { 0xB7E3A4, -1 }, { 0xE3D9CB, 0xC9B9A3 } };
        for (int k = 0; k < 3; k++) {
            entryHead(r, ST_AREA + k + 1, 3, AREA_KINDS[k], 1);
            r.i32(1);                                       // outline group
            lineItem(r, area[k][1] < 0 ? 5 : 0, area[k][1] < 0 ? 0 : area[k][1], 1, null);
            r.i32(0); r.i32(0); r.i32(0);                   // fill: kind 0 solid, flag 0 (apply), layer
            rgba(r, area[k][0]);
            rgba(r, area[k][1] < 0 ? area[k][0] : area[k][1]);
            pad(r, 88 - 20);
            zooms(r, null);
            count++;
        }
        int[][] road = night
                ? new int[][] { { 0x70501A, 0xB07A20 }, { 0x5A5430, 0x8A8040 }, { 0x2A2838, 0xA8A8B8 }, { 0x2A2838, 0x8C8C9C } }
                : new int[][] { { 0xC98A1E, 0xFFC34D }, { 0xB0A070, 0xFFF29A }, { 0xB8B8B8, 0xFFFFFF }, { 0xC8C8C8, 0xFFFFFF } };
        int[][][] widths = { { { 3, 1 }, { 5, 3 }, { 9, 6 } }, { { 3, 1 }, { 5, 3 }, { 8, 5 } },
                { { 2, 1 }, { 4, 2 }, { 6, 4 } }, { { 2, 1 }, { 3, 1 }, { 5, 3 } } };
        for (int c = 0; c < 4; c++) {
            entryHead(r, ST_ROAD + c + 1, 2, "road" + (c + 1), 3);
            for (int w = 0; w < 3; w++) {
                r.i32(2);
                lineItem(r, 0, road[c][0], widths[c][w][0], null);
                lineItem(r, 0, road[c][1], widths[c][w][1], null);
            }
            int[] z = new int[18];
            for (int i = 0; i < 18; i++) z[i] = i >= 12 ? 2 : i >= 10 ? 1 : 0;
            zooms(r, z);
            count++;
        }
        entryHead(r, ST_RAIL, 2, "railway", 1);
        r.i32(2);
        lineItem(r, 0, night ? 0x909090 : 0x707070, 3, null);
        lineItem(r, 2, night ? 0x303030 : 0xFFFFFF, 1, null);
        zooms(r, null);
        count++;
        int[] poi = { 0xE0602C, 0x8A4FC0, 0xD0408A, 0x2E8B57, 0xD03030, 0x3070C0, 0x4060A0, 0x2A9A4A, 0x9A7A2A, 0x2060D0, 0x808080 };
        for (int k = 0; k <= data.categories.size(); k++) {
            String key = k < data.categories.size() ? data.categories.get(k)[1] : "other";
            entryHead(r, ST_POI + k + 1, 1, "poi_" + key, 1);
            iconElem(r, 1, 16, poi[Math.min(k, poi.length - 1)], night ? 0xE0E0E0 : 0x404040, "poi_" + key);
            zooms(r, null);
            count++;
        }
        entryHead(r, ST_ANCHOR, 1, "anchor", 1);
        iconElem(r, 0, 0, 0, 0, "");
        zooms(r, null);
        count++;
        int text = night ? 0xE0E0E0 : 0x303030, halo = night ? 0x202020 : 0xFFFFFF;
        for (int c = 1; c <= 4; c++) {
            entryHead(r, LB_ROAD + c, 4, "roadname" + c, 1);
            textElem(r, 6 - c, 1, text, halo);
            zooms(r, null);
            count++;
        }
        entryHead(r, LB_NAME, 4, "areaname", 1);
        textElem(r, 4, 0, night ? 0xA0D0A0 : 0x4A6A3A, halo);
        zooms(r, null);
        count++;
        entryHead(r, LB_POI, 4, "poiname", 1);
        textElem(r, 3, 0, night ? 0xA0C0F0 : 0x204080, halo);
        zooms(r, null);
        count++;
        byte[] recs = r.bytes();
        Buf h = new Buf(true);
        for (int i = 0; i < 8; i++) h.u16(i < 5 ? "STYLE".charAt(i) : 0);
        h.i32(recs.length);
        h.i32(count);
        byte[] head = h.bytes();
        byte[] out = new byte[head.length + recs.length];
        System.arraycopy(head, 0, out, 0, head.length);
        System.arraycopy(recs, 0, out, head.length, recs.length);
        return out;
    }

    private static void entryHead(Buf r, int code, int mode, String name, int n) {
        r.i32(code);
        r.i32(mode);
        for (int i = 0; i < 66; i++) r.u16(i < name.length() ? name.charAt(i) : 0);
        r.i32(n);
    }

    /** 88 B line item: i32 style (0 solid, 2 dashed, 5 none, 7 pattern), i32 state (0 apply), i32 layer,
     *  RGBA line colour, RGBA pen colour, 64 B pattern, u16 width, 2 B pad. */
    private static void lineItem(Buf r, int style, int colour, int width, byte[] pattern) {
        r.i32(style);
        r.i32(0);
        r.i32(1);
        rgba(r, colour);
        rgba(r, colour);
        for (int i = 0; i < 64; i++) r.u8(pattern == null ? 0 : pattern[i]);
        r.u16(width);
        r.u16(0);
    }

    /** 96 B icon: i32 frame, i32 icon flag, i32 0, i32 w, i32 h, RGBA fill, RGBA pen, 32 x u16 name, u16 width, 2 B. */
    private static void iconElem(Buf r, int flag, int size, int fill, int pen, String name) {
        r.i32(0);
        r.i32(flag);
        r.i32(0);
        r.i32(size);
        r.i32(size);
        rgba(r, fill);
        rgba(r, pen);
        for (int i = 0; i < 32; i++) r.u16(i < name.length() ? name.charAt(i) : 0);
        r.u16(1);
        r.u16(0);
    }

    /** 96 B text: i32 frame (1 halo), i32 font size, i32 priority, i32 label flags (1 along the line),
     *  i32 width, RGBA text, RGBA halo, 32 x u16 font name, u16 version, 2 B. */
    private static void textElem(Buf r, int priority, int flags, int text, int halo) {
        r.i32(1);
        r.i32(12);
        r.i32(priority);
        r.i32(flags);
        r.i32(0);
        rgba(r, text);
        rgba(r, halo);
        String font = "HZK12";
        for (int i = 0; i < 32; i++) r.u16(i < font.length() ? font.charAt(i) : 0);
        r.u16(1);
        r.u16(0);
    }

    private static void zooms(Buf r, int[] z) {
        for (int i = 0; i < 18; i++) r.i32(z == null ? 0 : z[i]);
    }

    /** Colours as bytes R, G, B, A (read by BlockCodec.readColor). */
    private static void rgba(Buf r, int c) {
        r.u8((c >> 16) & 0xFF);
        r.u8((c >> 8) & 0xFF);
        r.u8(c & 0xFF);
        r.u8(0);
    }

    private static void pad(Buf r, int n) {
        for (int i = 0; i < n; i++) r.u8(0);
    }

    // ------------------------------------------------------------------ byte buffer

    static class Buf {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private final boolean le;

        Buf(boolean littleEndian) { this.le = littleEndian; }

        void u8(int v) { out.write(v & 0xFF); }

        void u16(int v) {
            if (le) { u8(v); u8(v >> 8); } else { u8(v >> 8); u8(v); }
        }

        void i32(int v) {
            if (le) { u16(v); u16(v >>> 16); } else { u16(v >>> 16); u16(v); }
        }

        /** 7 bits a byte, low group first, the 4th byte whole. */
        void varint(int v) {
            if (v < 0x80) { u8(v); return; }
            u8(v & 0x7F | 0x80);
            if (v < 0x4000) { u8(v >> 7); return; }
            u8((v >> 7) & 0x7F | 0x80);
            if (v < 0x200000) { u8(v >> 14); return; }
            u8((v >> 14) & 0x7F | 0x80);
            u8(v >> 21);
        }

        int size() { return out.size(); }

        byte[] bytes() { return out.toByteArray(); }
    }
}
