/*
 * Part of the stand-in for the 畅易行 (002) server, which can't be had: the area data that every
 * answer of the replacement server is computed from (roads, areas, places, bus lines around
 * 北京建国门), read from one small text file (format at the top of server/jianguomen.txt),
 * plus the coordinate helpers the answers share (Icode, distances, nearest road).
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.CRC32;

public class AreaData {

    public static class Node {
        public final String id;
        public final int x, y;
        public final int index;
        Node(String id, int x, int y, int index) { this.id = id; this.x = x; this.y = y; this.index = index; }
    }

    public static class Road {
        public final int id;            // 1-based, also the traffic road id
        public final String name;
        public final int cls;           // 1 快速路 2 主干道 3 次干道 4 支路
        public final boolean oneway;
        public final Node[] nodes;
        Road(int id, String name, int cls, boolean oneway, Node[] nodes) {
            this.id = id; this.name = name; this.cls = cls; this.oneway = oneway; this.nodes = nodes;
        }
        public int[][] points() {
            int[][] p = new int[nodes.length][];
            for (int i = 0; i < nodes.length; i++) p[i] = new int[] { nodes[i].x, nodes[i].y };
            return p;
        }
    }

    /** An area (kind water/park/building) or a line (kind railway). */
    public static class Shape {
        public final String kind, name;
        public final int[][] points;
        Shape(String kind, String name, int[][] points) { this.kind = kind; this.name = name; this.points = points; }
    }

    public static class Place {
        public final String name, category, phone, address;
        public final int x, y;
        Place(String name, String category, String phone, int x, int y, String address) {
            this.name = name; this.category = category; this.phone = phone; this.x = x; this.y = y; this.address = address;
        }
    }

    public static class Stop {
        public final String name;
        public final int x, y;
        public final List<BusLine> lines = new ArrayList<BusLine>();
        Stop(String name, int x, int y) { this.name = name; this.x = x; this.y = y; }
    }

    public static class BusLine {
        public final String name;
        public final Stop[] stops;
        BusLine(String name, Stop[] stops) { this.name = name; this.stops = stops; }
        int indexOf(Stop s) {
            for (int i = 0; i < stops.length; i++) if (stops[i] == s) return i;
            return -1;
        }
    }

    /** A point on a road: the foot of the perpendicular from a given point. */
    public static class RoadPoint {
        public Road road;
        public int seg;                 // segment road.nodes[seg] -> road.nodes[seg + 1]
        public double t;                // 0..1 along that segment
        public int x, y;
        public double dist;             // metres from the given point
    }

    public final long stamp;            // ms, Last-Modified of everything computed from the data
    public final long crc;
    public String city = "北京";
    public String version = "1.0.4";
    public final List<String[]> districts = new ArrayList<String[]>();
    public final Map<String, Node> nodes = new LinkedHashMap<String, Node>();
    public final List<Road> roads = new ArrayList<Road>();
    public final List<Shape> areas = new ArrayList<Shape>();
    public final List<Shape> lines = new ArrayList<Shape>();
    public final List<String[]> categories = new ArrayList<String[]>();   // {name, key}
    public final List<Place> places = new ArrayList<Place>();
    public final Map<String, Stop> stops = new LinkedHashMap<String, Stop>();
    public final List<BusLine> buses = new ArrayList<BusLine>();
    public final List<String> tips = new ArrayList<String>();
    public int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;

    /** Reads the data text; fileTime (ms, or 0) is the file's modification time, used when newer than its stamp. */
    public AreaData(byte[] data, long fileTime) throws IOException {
        String text = new String(data, StandardCharsets.UTF_8);
        CRC32 c = new CRC32();
        c.update(data);
        this.crc = c.getValue();
        long st = 0;
        int lineNo = 0;
        for (String raw : text.split("\n")) {
            lineNo++;
            String line = raw.trim();
            if (line.length() == 0 || line.startsWith("#")) continue;
            String[] f = line.split("\\s+");
            try {
                String k = f[0];
                if (k.equals("stamp")) {
                    st = parseIso(f[1]);
                } else if (k.equals("city")) {
                    city = f[1];
                } else if (k.equals("version")) {
                    version = f[1];
                } else if (k.equals("district")) {
                    districts.add(new String[] { f[1], f[2], f[3] });
                } else if (k.equals("node")) {
                    Node n = new Node(f[1], Integer.parseInt(f[2]), Integer.parseInt(f[3]), nodes.size());
                    nodes.put(n.id, n);
                    extend(n.x, n.y);
                } else if (k.equals("road")) {
                    Node[] ns = new Node[f.length - 4];
                    for (int i = 4; i < f.length; i++) {
                        ns[i - 4] = nodes.get(f[i]);
                        if (ns[i - 4] == null) throw new IOException("unknown node " + f[i]);
                    }
                    roads.add(new Road(roads.size() + 1, f[1], Integer.parseInt(f[2]), "1".equals(f[3]), ns));
                } else if (k.equals("area") || k.equals("line")) {
                    int[][] p = new int[f.length - 3][];
                    for (int i = 3; i < f.length; i++) {
                        String[] xy = f[i].split(",");
                        p[i - 3] = new int[] { Integer.parseInt(xy[0]), Integer.parseInt(xy[1]) };
                        extend(p[i - 3][0], p[i - 3][1]);
                    }
                    (k.equals("area") ? areas : lines).add(new Shape(f[1], f[2], p));
                } else if (k.equals("category")) {
                    categories.add(new String[] { f[1], f[2] });
                } else if (k.equals("place")) {
                    StringBuilder addr = new StringBuilder();
                    for (int i = 6; i < f.length; i++) addr.append(f[i]);
                    Place p = new Place(f[1], f[2], "-".equals(f[3]) ? "" : f[3], Integer.parseInt(f[4]),
                            Integer.parseInt(f[5]), addr.toString());
                    places.add(p);
                    extend(p.x, p.y);
                } else if (k.equals("stop")) {
                    Stop s = new Stop(f[1], Integer.parseInt(f[2]), Integer.parseInt(f[3]));
                    stops.put(s.name, s);
                } else if (k.equals("bus")) {
                    Stop[] ss = new Stop[f.length - 2];
                    for (int i = 2; i < f.length; i++) {
                        ss[i - 2] = stops.get(f[i]);
                        if (ss[i - 2] == null) throw new IOException("unknown stop " + f[i]);
                    }
                    BusLine b = new BusLine(f[1], ss);
                    buses.add(b);
                    for (Stop s : ss) if (!s.lines.contains(b)) s.lines.add(b);
                } else if (k.equals("tip")) {
                    tips.add(line.substring(3).trim());
                } else {
                    throw new IOException("unknown record " + k);
                }
            } catch (RuntimeException e) {
                throw new IOException("data line " + lineNo + ": " + line, e);
            }
        }
        if (roads.isEmpty()) throw new IOException("no roads in the data");
        this.stamp = Math.max(st, fileTime) / 1000 * 1000;
    }

    private void extend(int x, int y) {
        minX = Math.min(minX, x); maxX = Math.max(maxX, x);
        minY = Math.min(minY, y); maxY = Math.max(maxY, y);
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) out.write(b, 0, n);
        in.close();
        return out.toByteArray();
    }

    /** The data file shipped in the stubs jar. */
    public static byte[] bundled() throws IOException {
        InputStream in = AreaData.class.getResourceAsStream("/server/jianguomen.txt");
        if (in == null) throw new IOException("server/jianguomen.txt missing");
        return readAll(in);
    }

    static long parseIso(String s) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("GMT"));
            return f.parse(s).getTime();
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(s);
        }
    }

    public int categoryClass(String category) {
        for (int i = 0; i < categories.size(); i++) if (categories.get(i)[0].equals(category)) return i + 1;
        return categories.size() + 1;
    }

    public String district(int x) {
        for (String[] d : districts) {
            if (x >= Integer.parseInt(d[1]) && x <= Integer.parseInt(d[2])) return d[0];
        }
        return "";
    }

    // ---- geometry: metres on a local flat projection, fine for a few kilometres

    static final double M_PER_Y = 1.1054;      // metres per 1e-5 degree of latitude
    static final double M_PER_X = 1.1132 * Math.cos(Math.toRadians(39.91));

    public static double dist(int x1, int y1, int x2, int y2) {
        double dx = (x2 - x1) * M_PER_X, dy = (y2 - y1) * M_PER_Y;
        return Math.sqrt(dx * dx + dy * dy);
    }

    /** Compass bearing in degrees (0 = north, clockwise) from point 1 to point 2. */
    public static double bearing(int x1, int y1, int x2, int y2) {
        double b = Math.toDegrees(Math.atan2((x2 - x1) * M_PER_X, (y2 - y1) * M_PER_Y));
        return b < 0 ? b + 360 : b;
    }

    /** The nearest point on any road (one-way roads included). */
    public RoadPoint nearestRoad(int x, int y) {
        RoadPoint best = null;
        for (Road r : roads) {
            for (int i = 0; i + 1 < r.nodes.length; i++) {
                Node a = r.nodes[i], b = r.nodes[i + 1];
                double ax = (a.x - x) * M_PER_X, ay = (a.y - y) * M_PER_Y;
                double bx = (b.x - x) * M_PER_X, by = (b.y - y) * M_PER_Y;
                double dx = bx - ax, dy = by - ay, len2 = dx * dx + dy * dy;
                double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / len2));
                double px = ax + t * dx, py = ay + t * dy, d = Math.sqrt(px * px + py * py);
                if (best == null || d < best.dist) {
                    best = new RoadPoint();
                    best.road = r; best.seg = i; best.t = t; best.dist = d;
                    best.x = (int) Math.round(a.x + t * (b.x - a.x));
                    best.y = (int) Math.round(a.y + t * (b.y - a.y));
                }
            }
        }
        return best;
    }

    // ---- Icode: 6 hex digits of y and 6 of x (x - 10000000), permuted (the client's Codec)

    private static final int[] PERM = { 7, 4, 6, 8, 1, 9, 5, 3, 10, 11, 0, 2 };

    public static String encode(int x, int y) {
        if (x > 10000000) x -= 10000000;
        String t = hex6(y) + hex6(x);
        char[] out = new char[12];
        for (int i = 0; i < 12; i++) out[i] = t.charAt(PERM[i]);
        return new String(out);
    }

    private static String hex6(int v) {
        String h = Integer.toHexString(v);
        while (h.length() < 6) h = "0" + h;
        return h.substring(h.length() - 6);
    }

    /** {x, y}, or null if s is not an Icode. */
    public static int[] decode(String s) {
        if (s == null || s.length() != 12) return null;
        char[] t = new char[12];
        for (int i = 0; i < 12; i++) t[PERM[i]] = s.charAt(i);
        try {
            int y = Integer.parseInt(new String(t, 0, 6), 16);
            int x = Integer.parseInt(new String(t, 6, 6), 16);
            if (x < 5000000) x += 10000000;
            return new int[] { x, y };
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- WGS-84 to GCJ-02 (the public formula), for the /ic/encr offset

    public static int[] wgsToGcj(int x, int y) {
        double lon = x / 1e5, lat = y / 1e5;
        double a = 6378245.0, ee = 0.00669342162296594323;
        double dLat = tLat(lon - 105.0, lat - 35.0), dLon = tLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI, magic = Math.sin(radLat);
        magic = 1 - ee * magic * magic;
        double sq = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sq) * Math.PI);
        dLon = (dLon * 180.0) / (a / sq * Math.cos(radLat) * Math.PI);
        return new int[] { (int) Math.round((lon + dLon) * 1e5), (int) Math.round((lat + dLat) * 1e5) };
    }

    private static double tLat(double x, double y) {
        double r = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        r += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        r += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        r += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return r;
    }

    private static double tLon(double x, double y) {
        double r = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        r += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        r += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        r += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return r;
    }

    /** Makes a value safe inside the client's scripts and lists: no , ; ' | : or double quote. */
    public static String clean(String s) {
        if (s == null) return "";
        return s.replace(',', '，').replace(';', '；').replace('\'', '’').replace('|', '／').replace(':', '：')
                .replace('"', '”').trim();
    }
}
