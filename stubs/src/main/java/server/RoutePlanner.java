/*
 * Part of the stand-in for the 畅易行 (002) server, which can't be had: the route planner. It plans
 * on the road graph of the area data (shortest, fastest, or fastest without 快速路, one-way roads
 * kept, the heading of the recent positions V= kept on a reroute) and writes the binary route that
 * MapData.parse reads (big-endian, then every byte XOR 0x9D).
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.PriorityQueue;

public class RoutePlanner {

    /** km/h by road class 1..4 */
    static final double[] SPEED = { 0, 60, 40, 30, 20 };
    /** Turn icons (the frame of the client's turn sprites) and the voice word of each. */
    static final String[] TURN_WORD = { "Dest", "Straight", "SlightRight", "Right", "SharpRight", "UTurn",
            "SharpLeft", "Left", "SlightLeft" };

    final AreaData data;
    private final List<List<Edge>> out = new ArrayList<List<Edge>>();

    static class Edge {
        int from, to;
        AreaData.Road road;
        double len;
    }

    /** A planned route: the client's point list C = start, the road polyline, destination, and the road
     *  of each segment C[k] -> C[k+1]. */
    static class Route {
        List<int[]> pts = new ArrayList<int[]>();
        List<AreaData.Road> roads = new ArrayList<AreaData.Road>();
    }

    public RoutePlanner(AreaData data) {
        this.data = data;
        for (int i = 0; i < data.nodes.size(); i++) out.add(new ArrayList<Edge>());
        for (AreaData.Road r : data.roads) {
            for (int i = 0; i + 1 < r.nodes.length; i++) {
                addEdge(r, r.nodes[i], r.nodes[i + 1]);
                if (!r.oneway) addEdge(r, r.nodes[i + 1], r.nodes[i]);
            }
        }
    }

    private void addEdge(AreaData.Road r, AreaData.Node a, AreaData.Node b) {
        Edge e = new Edge();
        e.from = a.index;
        e.to = b.index;
        e.road = r;
        e.len = AreaData.dist(a.x, a.y, b.x, b.y);
        out.get(a.index).add(e);
    }

    /** The cost of d metres on a road of class cls for route type t (0 shortest, 1 fastest,
     *  2 fastest without 快速路), or infinity where the type forbids the road. */
    static double cost(double d, int cls, int t, boolean strict) {
        if (t == 0) return d;
        double s = d / (SPEED[cls] / 3.6);
        if (t == 2 && cls == 1) return strict ? Double.POSITIVE_INFINITY : s * 20;
        return s;
    }

    /** Answers a route request: P = "ic|ic[|ic...]" (start first), T = route type, V = recent
     *  positions "ic,speed cm/s,bearing millideg,time|..." (or null). Null when it can't be planned. */
    public byte[] answer(String p, String t, String v) throws IOException {
        if (p == null) return null;
        String[] codes = p.split("\\|");
        List<int[]> at = new ArrayList<int[]>();
        for (String c : codes) {
            int[] xy = AreaData.decode(c.trim());
            if (xy == null) return null;
            at.add(xy);
        }
        if (at.size() < 2) return null;
        int type = 0;
        try { type = Integer.parseInt(t == null ? "0" : t.trim()); } catch (NumberFormatException e) { }
        if (type < 0 || type > 2) type = 0;
        double heading = -1;
        if (v != null && v.length() > 0) {
            String[] vs = v.split("\\|");
            String[] last = vs[vs.length - 1].split(",");
            try {
                if (last.length >= 3 && Integer.parseInt(last[1].trim()) > 100) {
                    heading = Integer.parseInt(last[2].trim()) / 1000.0;
                }
            } catch (NumberFormatException e) { }
        }
        Route route = null;
        for (int i = 0; i + 1 < at.size(); i++) {
            Route leg = plan(at.get(i), at.get(i + 1), type, i == 0 ? heading : -1);
            if (leg == null) return null;
            if (route == null) route = leg;
            else {                                      // via point: join, dropping the repeated point
                route.pts.remove(route.pts.size() - 1);
                route.roads.remove(route.roads.size() - 1);
                route.pts.addAll(leg.pts.subList(1, leg.pts.size()));
                route.roads.addAll(leg.roads);
            }
        }
        return write(route, type, at.get(at.size() - 1));
    }

    Route plan(int[] a, int[] b, int type, double heading) {
        Route r = plan(a, b, type, heading, true);
        if (r == null && heading >= 0) r = plan(a, b, type, -1, true);
        if (r == null && type == 2) r = plan(a, b, type, -1, false);
        return r;
    }

    private Route plan(int[] a, int[] b, int type, double heading, boolean strict) {
        AreaData.RoadPoint s = data.nearestRoad(a[0], a[1]), e = data.nearestRoad(b[0], b[1]);
        if (s == null || e == null || s.dist > 3000 || e.dist > 3000) return null;
        int n = data.nodes.size();
        double[] best = new double[n];
        Edge[] via = new Edge[n];
        Arrays.fill(best, Double.POSITIVE_INFINITY);
        AreaData.Node sa = s.road.nodes[s.seg], sb = s.road.nodes[s.seg + 1];
        double segLen = AreaData.dist(sa.x, sa.y, sb.x, sb.y);
        boolean fwdOk = true, backOk = !s.road.oneway;
        if (heading >= 0) {
            double d = Math.abs(AreaData.bearing(sa.x, sa.y, sb.x, sb.y) - heading) % 360;
            if (d > 180) d = 360 - d;
            if (d < 90) backOk = false; else fwdOk = false;
        }
        PriorityQueue<double[]> q = new PriorityQueue<double[]>(16, (x, y) -> Double.compare(x[0], y[0]));
        // the road the start and the destination lie on may always be used, 快速路 or not
        if (fwdOk) { best[sb.index] = cost((1 - s.t) * segLen, s.road.cls, type, false); q.add(new double[] { best[sb.index], sb.index }); }
        if (backOk && cost(s.t * segLen, s.road.cls, type, false) < best[sa.index]) {
            best[sa.index] = cost(s.t * segLen, s.road.cls, type, false);
            q.add(new double[] { best[sa.index], sa.index });
        }
        while (!q.isEmpty()) {
            double[] c = q.poll();
            int u = (int) c[1];
            if (c[0] > best[u]) continue;
            for (Edge ed : out.get(u)) {
                double w = best[u] + cost(ed.len, ed.road.cls, type, strict);
                if (w < best[ed.to]) { best[ed.to] = w; via[ed.to] = ed; q.add(new double[] { w, ed.to }); }
            }
        }
        AreaData.Node ea = e.road.nodes[e.seg], eb = e.road.nodes[e.seg + 1];
        double eLen = AreaData.dist(ea.x, ea.y, eb.x, eb.y);
        double viaA = best[ea.index] + cost(e.t * eLen, e.road.cls, type, false);
        double viaB = e.road.oneway ? Double.POSITIVE_INFINITY : best[eb.index] + cost((1 - e.t) * eLen, e.road.cls, type, false);
        double direct = Double.POSITIVE_INFINITY;
        if (s.road == e.road && s.seg == e.seg && (e.t >= s.t ? fwdOk : backOk)) {
            direct = cost(Math.abs(e.t - s.t) * segLen, s.road.cls, type, false);
        }
        double min = Math.min(direct, Math.min(viaA, viaB));
        if (Double.isInfinite(min)) return null;
        Route r = new Route();
        r.pts.add(a);
        r.roads.add(s.road);
        r.pts.add(new int[] { s.x, s.y });
        if (min != direct) {
            AreaData.Node last = min == viaA ? ea : eb;
            List<Edge> path = new ArrayList<Edge>();
            for (Edge ed = via[last.index]; ed != null; ed = via[ed.from]) path.add(0, ed);
            List<AreaData.Node> list = new ArrayList<AreaData.Node>(data.nodes.values());
            AreaData.Node first = path.isEmpty() ? last : list.get(path.get(0).from);
            r.roads.add(s.road);
            r.pts.add(new int[] { first.x, first.y });
            for (Edge ed : path) {
                AreaData.Node to = list.get(ed.to);
                r.roads.add(ed.road);
                r.pts.add(new int[] { to.x, to.y });
            }
        }
        r.roads.add(e.road);
        r.pts.add(new int[] { e.x, e.y });
        r.roads.add(e.road);
        r.pts.add(b);
        // drop repeated points inside the road polyline (keep the exact start and destination)
        for (int i = r.pts.size() - 2; i >= 2; i--) {
            int[] p0 = r.pts.get(i - 1), p1 = r.pts.get(i);
            if (p0[0] == p1[0] && p0[1] == p1[1]) { r.pts.remove(i); r.roads.remove(i - 1); }
        }
        return r;
    }

    // ------------------------------------------------------------------ the binary route

    /** MapData.parse: bbox (minLon, maxLat, maxLon, minLat), status, distance m, time s; the polyline
     *  without start and destination; an overview polyline; 96 B maneuvers; 1032 B voice zones; 40 B
     *  road records (none); nodes {x, y, point index} (start, destination); 76 B road-name spans.
     *  Every index is sent one lower than the client's point index (the client adds 1). */
    byte[] write(Route r, int type, int[] dest) throws IOException {
        List<int[]> c = r.pts;
        int n = c.size();                                   // client points: 0 = start, n-1 = destination
        double[] seg = new double[n - 1];
        double total = 0, time = 0;
        for (int k = 0; k + 1 < n; k++) {
            seg[k] = AreaData.dist(c.get(k)[0], c.get(k)[1], c.get(k + 1)[0], c.get(k + 1)[1]);
            total += seg[k];
            time += seg[k] / (SPEED[r.roads.get(k).cls] / 3.6);
        }
        // legs: a new leg starts where the road name changes or the route turns
        List<Integer> starts = new ArrayList<Integer>();
        starts.add(0);
        for (int k = 2; k < n - 2; k++) {
            boolean newRoad = !r.roads.get(k).name.equals(r.roads.get(k - 1).name);
            if (newRoad || Math.abs(turnAngle(c, k)) > 40) starts.add(k);
        }
        for (int i = starts.size() - 1; i >= 1; i--) {       // fold legs under 10 m into the one before
            int end = i + 1 < starts.size() ? starts.get(i + 1) : n - 1;
            if (length(seg, starts.get(i), end) < 10) starts.remove(i);
        }
        String destName = placeName(dest);
        double[] split = null;                              // one leg: split it in two, so that the
        if (starts.size() == 1) split = at(seg, 0, total / 2);  // client gets a step and the arrival
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bo);
        int[] bb = { Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE };
        for (int[] p : c) {
            bb[0] = Math.min(bb[0], p[0]); bb[1] = Math.max(bb[1], p[1]);
            bb[2] = Math.max(bb[2], p[0]); bb[3] = Math.min(bb[3], p[1]);
        }
        for (int v : bb) o.writeInt(v);
        o.writeInt(0);
        o.writeInt((int) Math.round(total));
        o.writeInt((int) Math.round(time));
        o.writeInt(n - 2);
        for (int k = 1; k < n - 1; k++) { o.writeInt(c.get(k)[0]); o.writeInt(c.get(k)[1]); }
        List<int[]> overview = simplify(c.subList(1, n - 1), 30);
        o.writeInt(overview.size());
        for (int[] p : overview) { o.writeInt(p[0]); o.writeInt(p[1]); }
        int legs = starts.size();
        if (split != null) {
            double[] mid = point(c, split);
            o.writeInt(2);
            step(o, 0, 0f, r.roads.get((int) split[0]).name, total / 2, total, mid, 1);
            step(o, (int) split[0], (float) split[1], destName, total / 2, total / 2, new double[] { c.get(n - 1)[0], c.get(n - 1)[1] }, 0);
        } else {
            o.writeInt(legs);
        }
        double remaining = total;
        List<Object[]> zones = new ArrayList<Object[]>();
        for (int i = 0; i < legs; i++) {
            int s = starts.get(i), e = i + 1 < legs ? starts.get(i + 1) : n - 1;
            double len = length(seg, s, e);
            boolean last = i == legs - 1;
            int icon = last ? 0 : turnIcon(turnAngle(c, e));
            if (split == null) {
                step(o, s, 0f, last ? destName : r.roads.get(e).name, len, remaining, new double[] { c.get(e)[0], c.get(e)[1] }, icon);
            }
            String word = "w:" + TURN_WORD[last ? 0 : icon] + ";";
            // none at the start: there the client announces the first turn itself, with its distance
            if (i > 0) zones.add(new Object[] { at(seg, s, 0), "w:Ahead;meter_start;meter_end;" + word });
            if (len > 400 || i == 0 && len >= 100) {
                zones.add(new Object[] { at(seg, s, len > 400 ? len - 300 : len / 2), "w:Ahead;meter_start;meter_end;" + word });
            }
            if (len > 80) zones.add(new Object[] { at(seg, s, len - 50), word });
            remaining -= len;
        }
        o.writeInt(zones.size());
        for (Object[] z : zones) {
            double[] pos = (double[]) z[0];
            o.writeInt((int) pos[0] - 1);
            o.writeFloat((float) pos[1]);
            fixed(o, (String) z[1], 1024);
        }
        o.writeInt(0);                                      // road records: none
        o.writeInt(2);
        o.writeInt(c.get(0)[0]); o.writeInt(c.get(0)[1]); o.writeInt(0);
        o.writeInt(c.get(n - 1)[0]); o.writeInt(c.get(n - 1)[1]); o.writeInt(n - 1);
        List<int[]> spans = new ArrayList<int[]>();
        for (int k = 0; k < n - 1; k++) {
            if (spans.isEmpty() || !r.roads.get(k).name.equals(r.roads.get(spans.get(spans.size() - 1)[0]).name)) {
                spans.add(new int[] { k, k + 1 });
            } else {
                spans.get(spans.size() - 1)[1] = k + 1;
            }
        }
        o.writeInt(spans.size());
        for (int[] sp : spans) {
            o.writeInt(sp[0] - 1);
            o.writeInt(sp[1] - 1);
            fixed(o, r.roads.get(sp[0]).name, 68);
        }
        byte[] body = bo.toByteArray();
        for (int i = 0; i < body.length; i++) body[i] ^= (byte) 0x9D;
        return body;
    }

    /** A 96 B maneuver: position (index - 1, fraction), name of the road after it, metres to the next
     *  maneuver and to the destination, the point where it turns, its turn icon, 3 pad bytes. */
    private static void step(DataOutputStream o, int index, float frac, String name, double len, double remaining,
            double[] at, int icon) throws IOException {
        o.writeInt(index - 1);
        o.writeFloat(frac);
        fixed(o, name, 68);
        o.writeInt((int) Math.round(len));
        o.writeInt((int) Math.round(remaining));
        o.writeInt((int) Math.round(at[0]));
        o.writeInt((int) Math.round(at[1]));
        o.writeByte(icon);
        o.writeByte(0); o.writeByte(0); o.writeByte(0);
    }

    private static double[] point(List<int[]> c, double[] pos) {
        int k = (int) pos[0];
        int[] a = c.get(k), b = c.get(Math.min(k + 1, c.size() - 1));
        return new double[] { a[0] + pos[1] * (b[0] - a[0]), a[1] + pos[1] * (b[1] - a[1]) };
    }

    /** The name of the destination: the place there, else the road. */
    private String placeName(int[] p) {
        for (AreaData.Place pl : data.places) if (AreaData.dist(pl.x, pl.y, p[0], p[1]) < 60) return pl.name;
        AreaData.RoadPoint rp = data.nearestRoad(p[0], p[1]);
        return rp == null ? "目的地" : rp.road.name;
    }

    private static double length(double[] seg, int from, int to) {
        double d = 0;
        for (int k = from; k < to; k++) d += seg[k];
        return d;
    }

    /** {client point index, fraction} of the point d metres past point s. */
    private static double[] at(double[] seg, int s, double d) {
        int k = s;
        while (k < seg.length - 1 && d > seg[k]) { d -= seg[k]; k++; }
        double f = seg[k] > 0 ? Math.max(0, Math.min(1, d / seg[k])) : 0;
        return new double[] { k, f };
    }

    /** Degrees turned at point k, right positive. */
    static double turnAngle(List<int[]> c, int k) {
        int[] a = c.get(k - 1), b = c.get(k), d = c.get(k + 1);
        double t = AreaData.bearing(b[0], b[1], d[0], d[1]) - AreaData.bearing(a[0], a[1], b[0], b[1]);
        while (t > 180) t -= 360;
        while (t <= -180) t += 360;
        return t;
    }

    static int turnIcon(double t) {
        double a = Math.abs(t);
        if (a < 20) return 1;
        if (a >= 170) return 5;
        if (a < 60) return t > 0 ? 2 : 8;
        if (a < 120) return t > 0 ? 3 : 7;
        return t > 0 ? 4 : 6;
    }

    /** UTF-16BE, NUL-padded to len bytes (at least one NUL at the end). */
    private static void fixed(DataOutputStream o, String s, int len) throws IOException {
        int max = len / 2 - 1;
        if (s.length() > max) s = s.substring(0, max);
        for (int i = 0; i < s.length(); i++) o.writeChar(s.charAt(i));
        for (int i = s.length() * 2; i < len; i++) o.writeByte(0);
    }

    /** Douglas-Peucker in map units. */
    static List<int[]> simplify(List<int[]> p, double tol) {
        List<int[]> res = new ArrayList<int[]>();
        if (p.size() <= 2) { res.addAll(p); return res; }
        boolean[] keep = new boolean[p.size()];
        keep[0] = keep[p.size() - 1] = true;
        dp(p, 0, p.size() - 1, tol, keep);
        for (int i = 0; i < p.size(); i++) if (keep[i]) res.add(p.get(i));
        return res;
    }

    private static void dp(List<int[]> p, int a, int b, double tol, boolean[] keep) {
        double best = -1;
        int idx = -1;
        int[] pa = p.get(a), pb = p.get(b);
        double dx = pb[0] - pa[0], dy = pb[1] - pa[1], len = Math.hypot(dx, dy);
        for (int i = a + 1; i < b; i++) {
            int[] q = p.get(i);
            double d = len == 0 ? Math.hypot(q[0] - pa[0], q[1] - pa[1])
                    : Math.abs(dy * (q[0] - pa[0]) - dx * (q[1] - pa[1])) / len;
            if (d > best) { best = d; idx = i; }
        }
        if (best > tol) {
            keep[idx] = true;
            dp(p, a, idx, tol, keep);
            dp(p, idx, b, tol, keep);
        }
    }
}
