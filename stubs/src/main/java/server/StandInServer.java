/*
 * Stand-in for the server of 畅易行 (002), which can't be had: a small HTTP/1.1 server on 127.0.0.1
 * that computes every answer from one data file of its own, the area around 北京建国门
 * (server/jianguomen.txt; its format is at the top of that file). Billing is a stand-in too: it
 * answers unpaid; only a test's own call (setPaid) makes it paid.
 *
 * URL table (the client's AppState constants point here; baseUrl is empty, so page actions keep
 * their own paths):
 *   homeUrl            /home.xml         jg home page (If-Modified-Since -> 304)
 *   splashUrl          /splash.png       PNG (If-Modified-Since -> 304)
 *   versionUrl         /version.xml      vendor, ver -> page offering |ota(url) and |continueload
 *   tipsUrl            /tips.txt         one tip a line (If-Modified-Since -> 304)
 *   locationInfoUrl    /ls/info          ic -> "city,name,address[,extra]" or errorN
 *   busStartUrl        /bus/start        bs, bsDesc, bc -> page of the stops near bs
 *   busRouteUrl        /bus/route        city, bs, bsDesc, be, beDesc, bc -> page of transfer plans
 *   baseUrl            ""                (= serverUrl = Session.serverUrl) so the route is
 *                                        "?type=1&T=&V=&P=&B=1&tts=0" (any path with type=1 and P)
 *   path (tiles)       /ezmap            type=0, pos, poscnt, BigEndian[, ""=2 secondary]
 *   imageBaseUrl       ""                page icons /img/<name>.png (the pages name the path); grid icons /img/g_<id>.png
 * Paths the client fixes: /ezmappak0/0, /ic/encr (i), /mobile_tpeg/data/bjmits, /tmc/bj,
 *   /navi/pay and /pay/succ (city, ic, pn, pa, pt), /ls/rh (city, ric, pn|rpn, kw, p, r).
 * Pages of its own: /help, /city, /ls/mk (markers for |lmap), /ls/share, /ls/sent.
 *
 * Start: java -cp stubs-1.0.jar server.StandInServer <port> [data file]   (port 0: any free port)
 * With a data file, a change of the file is picked up at the next request (a newer pak0).
 * Tests: StandInServer s = StandInServer.start(0); s.getPort(); s.setPaid(true); s.setData(bytes); s.stop();
 */
package server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class StandInServer {

    /** Idle keep-alive connections stay open this long (the client reconnects after 23 s). */
    static final int IDLE_MS = 120000;
    /** Seconds the client waits before asking /tmc/bj again. */
    static final int TMC_INTERVAL = 60;

    /** Everything computed from one version of the data. */
    static class State {
        final AreaData data;
        final MapCompiler map;
        final RoutePlanner planner;
        final Pages pages;
        final long fileTime;
        final Map<Long, byte[]> tiles = new ConcurrentHashMap<Long, byte[]>();
        byte[] pak0, splash;

        State(byte[] text, long fileTime) throws IOException {
            this.data = new AreaData(text, fileTime);
            this.map = new MapCompiler(data);
            this.planner = new RoutePlanner(data);
            this.pages = new Pages(data);
            this.fileTime = fileTime;
            this.pak0 = map.pak0();
        }
    }

    private final ServerSocket listener;
    private final File dataFile;
    private volatile State state;
    private volatile boolean paid;
    private volatile String latestVersion;
    private final Set<Socket> open = Collections.synchronizedSet(new HashSet<Socket>());
    private final boolean log = Boolean.getBoolean("server.log");

    private StandInServer(int port, File dataFile) throws IOException {
        this.dataFile = dataFile;
        this.state = dataFile == null ? new State(AreaData.bundled(), 0)
                : new State(Files.readAllBytes(dataFile.toPath()), dataFile.lastModified());
        this.listener = new ServerSocket();
        this.listener.setReuseAddress(true);
        this.listener.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        Thread t = new Thread(new Runnable() {
            public void run() { acceptLoop(); }
        }, "standin-server-" + getPort());
        t.setDaemon(true);
        t.start();
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with the bundled data. */
    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port, null);
    }

    /** Starts with the data of a file; a change of the file is served from the next request on. */
    public static StandInServer start(int port, File dataFile) throws IOException {
        return new StandInServer(port, dataFile);
    }

    public int getPort() {
        return listener.getLocalPort();
    }

    public void stop() {
        try { listener.close(); } catch (IOException e) { }
        synchronized (open) {
            for (Socket s : open) try { s.close(); } catch (IOException e) { }
            open.clear();
        }
    }

    /** The billing stand-in answers unpaid; only a test sets it paid, by this call. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    /** The newest client version the version page offers (default: the data's). */
    public void setLatestVersion(String version) {
        this.latestVersion = version;
    }

    /** Replaces the data: pak0, tiles and pages change, with a newer Last-Modified. */
    public void setData(byte[] text) throws IOException {
        this.state = new State(text, Math.max(System.currentTimeMillis(), state.data.stamp + 1000));
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StandInServer s = start(port, args.length > 1 ? new File(args[1]) : null);
        System.out.println("畅易行 stand-in server on 127.0.0.1:" + s.getPort());
        Thread.currentThread().join();
    }

    private State current() throws IOException {
        if (dataFile != null && dataFile.lastModified() != state.fileTime) {
            synchronized (this) {
                if (dataFile.lastModified() != state.fileTime) {
                    state = new State(Files.readAllBytes(dataFile.toPath()), dataFile.lastModified());
                }
            }
        }
        return state;
    }

    private void acceptLoop() {
        while (!listener.isClosed()) {
            try {
                final Socket s = listener.accept();
                open.add(s);
                Thread t = new Thread(new Runnable() {
                    public void run() { serve(s); }
                }, "standin-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (listener.isClosed()) return;
            }
        }
    }

    // ------------------------------------------------------------------ HTTP/1.1

    static class Response {
        int code = 200;
        String reason = "OK";
        String type = "text/plain; charset=utf-8";
        byte[] body = new byte[0];
        long lastModified;              // ms, 0 = none

        static Response error(int code, String reason) {
            Response r = new Response();
            r.code = code;
            r.reason = reason;
            return r;
        }
    }

    private void serve(Socket s) {
        try {
            s.setSoTimeout(IDLE_MS);
            s.setTcpNoDelay(true);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                String line = readLine(in);
                if (line == null) break;
                if (line.trim().length() == 0) continue;
                Map<String, String> headers = new HashMap<String, String>();
                String h;
                while ((h = readLine(in)) != null && h.length() > 0) {
                    int c = h.indexOf(':');
                    if (c > 0) headers.put(h.substring(0, c).trim().toLowerCase(Locale.US), h.substring(c + 1).trim());
                }
                byte[] body = new byte[0];
                if (headers.containsKey("content-length")) {
                    body = new byte[Integer.parseInt(headers.get("content-length"))];
                    int n = 0;
                    while (n < body.length) {
                        int k = in.read(body, n, body.length - n);
                        if (k < 0) break;
                        n += k;
                    }
                }
                Response r;
                try {
                    r = handle(line, headers, body);
                } catch (Exception e) {
                    if (log) e.printStackTrace();
                    r = Response.error(500, "Internal Server Error");
                }
                write(out, r);
                if (log) System.err.println("standin: " + line + " -> " + r.code + " " + r.body.length + " B");
                if ("close".equalsIgnoreCase(headers.get("connection"))) break;
            }
        } catch (IOException e) {
            // the client went away or stayed idle too long
        } finally {
            open.remove(s);
            try { s.close(); } catch (IOException e) { }
        }
    }

    /** A line up to '\n' (without '\r'), bytes kept as ISO-8859-1 chars; null at the end. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') b.write(c);
        if (c < 0 && b.size() == 0) return null;
        String s = new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    private static SimpleDateFormat httpFormat() {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f;
    }

    static String httpDate(long ms) {
        return httpFormat().format(new Date(ms));
    }

    private static void write(OutputStream out, Response r) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("HTTP/1.1 ").append(r.code).append(' ').append(r.reason).append("\r\n");
        sb.append("Date: ").append(httpDate(System.currentTimeMillis())).append("\r\n");
        sb.append("Server: etg-standin\r\n");
        if (r.lastModified != 0) sb.append("Last-Modified: ").append(httpDate(r.lastModified)).append("\r\n");
        if (r.code == 200) sb.append("Content-Type: ").append(r.type).append("\r\n");
        sb.append("Content-Length: ").append(r.code == 200 ? r.body.length : 0).append("\r\n");
        sb.append("Connection: keep-alive\r\n\r\n");
        out.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
        if (r.code == 200) out.write(r.body);
        out.flush();
    }

    /** Form and query parameters: '?' and '&' both split, raw '|' and ',' kept, %XX and '+' decoded
     *  as UTF-8; a leading '?' of a POST body is dropped. */
    static void parseParams(String s, Map<String, String> into) {
        for (String kv : s.replace('?', '&').split("&")) {
            if (kv.length() == 0) continue;
            int e = kv.indexOf('=');
            String k = e < 0 ? kv : kv.substring(0, e), v = e < 0 ? "" : kv.substring(e + 1);
            into.put(decode(k), decode(v));
        }
    }

    static String decode(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') b.write(' ');
            else if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
                b.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
                i += 2;
            } else b.write(c & 0xFF);
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hex(char c) {
        return Character.digit(c, 16);
    }

    private Response handle(String requestLine, Map<String, String> headers, byte[] body) throws IOException {
        int a = requestLine.indexOf(' '), z = requestLine.lastIndexOf(' ');
        if (a < 0 || z <= a) return Response.error(400, "Bad Request");
        String target = requestLine.substring(a + 1, z).trim();
        Map<String, String> p = new HashMap<String, String>();
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        if (q >= 0) parseParams(target.substring(q + 1), p);
        if (body.length > 0) parseParams(new String(body, StandardCharsets.ISO_8859_1), p);
        path = decode(path).replaceAll("/+", "/");
        State st = current();
        long stamp = st.data.stamp;
        String ims = headers.get("if-modified-since");
        if ("1".equals(p.get("type")) && p.containsKey("P")) {
            byte[] route = st.planner.answer(p.get("P"), p.get("T"), p.get("V"));
            return route == null ? Response.error(404, "No Route") : bytes(route, "application/octet-stream", 0);
        }
        if ("0".equals(p.get("type")) && p.containsKey("pos")) {
            long id = tileId(Long.parseLong(p.get("pos").trim()));
            boolean secondary = "2".equals(p.get("")) || "".equals(p.get("2"));   // the POIMAP source adds ""=2
            byte[] raw = secondary ? null : st.tiles.get(id);
            if (raw == null) {
                raw = st.map.tileAnswer(id, secondary);
                if (!secondary) st.tiles.put(id, raw);
            }
            return bytes(raw, "application/octet-stream", 0);
        }
        Pages pg = st.pages;
        if (is(path, "/home.xml")) {
            String ver = latestVersion != null ? latestVersion : st.data.version;
            return cached(ims, stamp, text(pg.home(ver), "text/xml; charset=utf-8"));
        }
        if (is(path, "/splash.png")) {
            if (st.splash == null) st.splash = Pictures.splash(st.data);
            return cached(ims, stamp, bytes(st.splash, "image/png", 0));
        }
        if (is(path, "/tips.txt")) return cached(ims, stamp, text(pg.tips(), "text/plain; charset=utf-8"));
        if (is(path, "/ezmappak0/0")) return cached(ims, stamp, bytes(st.pak0, "application/octet-stream", 0));
        if (is(path, "/version.xml")) {
            String host = headers.containsKey("host") ? headers.get("host") : "127.0.0.1:" + getPort();
            return page(pg.version(p, latestVersion != null ? latestVersion : st.data.version, host));
        }
        if (is(path, "/ls/info")) return text(pg.locationInfo(p), "text/plain; charset=utf-8");
        if (is(path, "/ls/rh")) return page(pg.search(p));
        if (is(path, "/ls/mk")) return text(pg.markers(p), "text/plain; charset=utf-8");
        if (is(path, "/ls/share")) return page(pg.share(p));
        if (is(path, "/ls/sent")) return page(pg.sent(p));
        if (is(path, "/bus/start")) return page(pg.busStart(p));
        if (is(path, "/bus/route")) return page(pg.busRoute(p));
        if (is(path, "/navi/pay")) return page(pg.pay(p, paid));
        if (is(path, "/pay/succ")) return page(pg.paySucc(p, paid));
        if (is(path, "/tmc/bj")) return text("contiTmcBj('" + TMC_INTERVAL + "')", "text/plain; charset=utf-8");
        if (is(path, "/mobile_tpeg/data/bjmits")) {
            return text(st.map.trafficStatus(System.currentTimeMillis()), "text/plain; charset=us-ascii");
        }
        if (is(path, "/ic/encr")) {
            int[] xy = AreaData.decode(p.get("i"));
            if (xy == null) return text("error", "text/plain");
            int[] g = AreaData.wgsToGcj(xy[0], xy[1]);
            return text(AreaData.encode(g[0], g[1]), "text/plain");
        }
        if (is(path, "/help")) return page(pg.help(p));
        if (is(path, "/city")) return page(pg.city(p));
        int img = path.indexOf("/img/");
        if (img >= 0 && path.endsWith(".png")) {
            String name = path.substring(img + 5, path.length() - 4);
            if (name.matches("[A-Za-z0-9_]+")) return bytes(Pictures.icon(name), "image/png", stamp);
        }
        return Response.error(404, "Not Found");
    }

    /** The long id (x | y << 20 | level << 40) of a tile request's pos: its big-endian bytes XOR 0x9D. */
    static long tileId(long pos) {
        long id = 0;
        for (int i = 0; i < 8; i++) id = (id << 8) | (((pos >>> (56 - 8 * i)) & 0xFF) ^ 0x9D);
        return id;
    }

    private static boolean is(String path, String suffix) {
        return path.endsWith(suffix);
    }

    private static Response bytes(byte[] b, String type, long lastModified) {
        Response r = new Response();
        r.body = b;
        r.type = type;
        r.lastModified = lastModified;
        return r;
    }

    private static Response text(String s, String type) {
        return bytes(s.getBytes(StandardCharsets.UTF_8), type, 0);
    }

    private static Response page(String xml) {
        return text(xml, "text/xml; charset=utf-8");
    }

    /** Sends Last-Modified (the stamp, whole seconds); an If-Modified-Since not before it gets a bodiless 304. */
    private static Response cached(String ims, long stamp, Response r) {
        r.lastModified = stamp;
        if (ims != null) {
            boolean same;
            try {
                same = httpFormat().parse(ims.trim()).getTime() >= stamp;
            } catch (java.text.ParseException e) {
                same = false;
            }
            if (same) {
                Response nm = Response.error(304, "Not Modified");
                nm.lastModified = stamp;
                return nm;
            }
        }
        return r;
    }
}
