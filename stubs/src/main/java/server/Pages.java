/*
 * Part of the stand-in for the 畅易行 (002) server, which can't be had: the answers made of text.
 * The `jg` pages that PageParser reads (home page, version, help, city, nearby search,
 * SMS sharing, the pay gate, bus transfer) and the plain answers (tips, reverse geocoding
 * "city,name,address[,extra]" or errorN, markers "ic,label:ic,label", contiNav/contiTmcBj calls),
 * all computed from the area data.
 */
package server;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Pages {

    static final int PAGE_SIZE = 8;
    final AreaData data;

    public Pages(AreaData data) {
        this.data = data;
    }

    /** A `jg` page as PageParser reads it. Variables, actions, soft keys and title come first (items
     *  copy the page's soft keys while they are parsed), then the items. */
    static class Page {
        private final StringBuilder head = new StringBuilder(), body = new StringBuilder();
        private StringBuilder sb = head;

        Page(String ver) {
            head.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<jg ver=\"").append(esc(ver)).append("\" cache=\"true\">\n");
        }

        Page var(String id, String val) {
            sb = head;
            return tag("var", "id", id, "val", val == null ? "" : val).end();
        }

        /** A menu action: call runs first, then fun with the page variables named in args. */
        Page menu(String id, String text, String call, String fun, String args) {
            sb = head;
            return tag("m", "id", id, "text", text, "call", call, "fun", fun, "args", args).end();
        }

        Page title(String t) {
            sb = head;
            sb.append("<title>").append(esc(t)).append("</title>\n");
            return this;
        }

        Page text(String t) {
            sb = body;
            sb.append("<f>").append(esc(t)).append("</f>\n");
            return this;
        }

        Page small(String t) {
            sb = body;
            sb.append("<f s=\"s\">").append(esc(t)).append("</f>\n");
            return this;
        }

        /** A list item: focusing it runs onfo. */
        Page item(String icon, String onfo, String text) {
            sb = body;
            tag("h", "icon", icon, "onfo", onfo);
            sb.append('>').append(esc(text)).append("</h>\n");
            return this;
        }

        Page form(String title, String onfo, List<String> lines) {
            sb = body;
            tag("form", "t", title, "onfo", onfo);
            sb.append(">\n");
            for (String l : lines) sb.append("<f>").append(esc(l)).append("</f>\n");
            sb.append("</form>\n");
            return this;
        }

        Page input(String var, String label, int max, String ifn, String iff) {
            sb = body;
            return tag("input", "id", "in_" + var, "lab", label, "val", "", "var", var, "l", String.valueOf(max),
                    "ifn", ifn, "iff", iff).end();
        }

        /** A link: fire runs the menu command onh. */
        Page link(String onh, String text) {
            sb = body;
            return tag("hl", "onh", onh, "text", text).end();
        }

        Page image(String src) {
            sb = body;
            return tag("im", "src", src).end();
        }

        Page br() {
            sb = body;
            sb.append("<br t=\"l\"/>\n");
            return this;
        }

        /** Soft keys: df = menu items (left key), vm = fire, om = right key. */
        Page mb(String df, String vm, String om) {
            sb = head;
            return tag("mb", "df", df, "vm", vm, "om", om).end();
        }

        Page raw(String xml) {
            body.append(xml);
            return this;
        }

        private Page tag(String name, String... kv) {
            sb.append('<').append(name);
            for (int i = 0; i + 1 < kv.length; i += 2) {
                if (kv[i + 1] != null) sb.append(' ').append(kv[i]).append("=\"").append(esc(kv[i + 1])).append('"');
            }
            return this;
        }

        private Page end() {
            sb.append("/>\n");
            return this;
        }

        String done() {
            return head.toString() + body + "</jg>\n";
        }
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String set(String var, String val) {
        return "|set(" + var + ",'" + AreaData.clean(val) + "')";
    }

    static String meters(double m) {
        return m < 1000 ? Math.round(m) + "米" : String.format("%.1f公里", m / 1000);
    }

    static String urlenc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String param(Map<String, String> p, String... names) {
        for (String n : names) {
            String v = p.get(n);
            if (v != null && v.trim().length() > 0) return v.trim();
        }
        return null;
    }

    Page page() {
        return new Page("1.0.4");
    }

    String message(String title, String... lines) {
        Page pg = page().menu("h", "回主菜单", "|home", null, null).menu("b", "后退", "|back", null, null).title(title);
        for (String l : lines) pg.text(l);
        return pg.mb("h", null, "b").done();
    }

    // ------------------------------------------------------------------ start-up

    /** The home page: a grid of the jobs (the first item of the page), its actions and soft keys. */
    public String home(String ver) {
        Page p = new Page(ver);
        p.var("city", "$c").var("ic", "$g").var("ric", "$g").var("pn", "我的位置").var("sel", "")
         .var("vendor", "Sony-Ericsson").var("ver", "$v");
        String[][] grid = {
            { "rs", "周边搜索", "|rs(city,ric,pn)", null, null },
            { "map", "地图浏览", "|map", null, null },
            { "its", "实时路况", "/tmc/bj", null, null },
            { "bus", "公交换乘", "|mapbusstart(ic,pn)", null, null },
            { "fav", "我的收藏", "|favorite.do", null, null },
            { "his", "历史目的地", "|historydest.do", null, null },
            { "set", "系统设置", "|systemset", null, null },
            { "help", "使用帮助", null, "/help", "city,ic" },
            { "more", "城市选择", null, "/city", "city" },
        };
        for (String[] g : grid) p.menu("a_" + g[0], g[1], g[2], g[3], g[4]);
        p.menu("a_ver", "检查更新", null, "/version.xml", "vendor,ver");
        p.menu("a_decl", "免责声明", "|declare.xml", null, null);
        p.menu("a_exit", "退出", "|exit", null, null);
        p.title("畅易行");
        StringBuilder gx = new StringBuilder("<grid df=\"rs\">\n");
        for (String[] g : grid) {
            gx.append("<i id=\"").append(g[0]).append("\" img=\"/img/g_").append(g[0]).append(".png\" onfo=\"")
              .append(esc(set("sel", g[0]))).append("\" onh=\"a_").append(g[0]).append("\" text=\"").append(g[1])
              .append("\">").append(g[0]).append("</i>\n");
        }
        p.raw(gx.append("</grid>\n").toString());
        return p.mb("a_set,a_more,a_help,a_ver,a_decl,a_exit", null, "a_exit").done();
    }

    public String tips() {
        StringBuilder sb = new StringBuilder();
        for (String t : data.tips) sb.append(t).append('\n');
        sb.append(data.city).append("建国门附近收录了").append(data.places.size()).append("个地点、")
          .append(data.roads.size()).append("条道路和").append(data.buses.size()).append("条公交线路");
        return sb.toString();
    }

    /** The version check (vendor, ver): offers |ota with the download address when a newer client
     *  exists, and |continueload to go on. */
    public String version(Map<String, String> p, String latest, String host) {
        String ver = param(p, "ver");
        Page pg = page().var("url", "http://" + host + "/ota/etg.jad")
                .menu("up", "立即升级", null, "|ota", "url")
                .menu("go", "继续使用", "|continueload", null, null)
                .title("版本检查");
        if (ver != null && compare(latest, ver) > 0) {
            pg.text("发现新版本 " + latest + "，您现在使用的是 " + ver + "。").text("升级后将退出程序并打开下载页面。");
            return pg.mb("up,go", "up", "go").done();
        }
        pg.text("您使用的 " + (ver == null ? "" : ver) + " 已是最新版本。");
        return pg.mb("go", "go", "go").done();
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int u = i < x.length ? num(x[i]) : 0, v = i < y.length ? num(y[i]) : 0;
            if (u != v) return u < v ? -1 : 1;
        }
        return 0;
    }

    private static int num(String s) {
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return 0; }
    }

    public String help(Map<String, String> p) {
        return page().menu("h", "回主菜单", "|home", null, null).menu("b", "后退", "|back", null, null)
                .title("使用帮助").image("/img/help.png")
                .text("周边搜索：按类别或名称查找附近的地点，可在地图上查看、导航、收藏或用短信发送。")
                .text("地图浏览：方向键移动地图，按“开始导航”规划到地图中心的路线。")
                .text("实时路况：地图上的道路按拥堵(红)、缓行(黄)、畅通(绿)着色。")
                .text("公交换乘：先选换乘起点的车站，再把地图移到终点，按“开始换乘”。").br()
                .small("本区域(" + data.city + "建国门附近)有" + data.roads.size() + "条道路、" + data.places.size()
                        + "个地点、" + data.buses.size() + "条公交线路。")
                .mb("h", "b", "b").done();
    }

    public String city(Map<String, String> p) {
        return page().var("city", data.city)
                .menu("ok", "确定", "|save(city);|home", null, null).menu("b", "后退", "|back", null, null)
                .title("城市选择").text("本服务目前提供以下城市：")
                .item(null, set("city", data.city), data.city)
                .mb("ok", "ok", "b").done();
    }

    // ------------------------------------------------------------------ places

    /** "city,name,address[,extra]" of the point ic, or errorN (0 unknown place, 1 parameter, 2 Icode). */
    public String locationInfo(Map<String, String> p) {
        String ic = param(p, "ic", "i");
        if (ic == null) return "error1";
        int[] xy = AreaData.decode(ic);
        if (xy == null) return "error2";
        AreaData.RoadPoint rp = data.nearestRoad(xy[0], xy[1]);
        if (rp == null || rp.dist > 2000) return "error0";
        AreaData.Place near = null;
        double nd = 1e9;
        for (AreaData.Place pl : data.places) {
            double d = AreaData.dist(pl.x, pl.y, xy[0], xy[1]);
            if (d < nd) { nd = d; near = pl; }
        }
        String city = AreaData.clean(data.city);
        if (near != null && nd <= 50) {
            String s = city + "," + AreaData.clean(near.name) + "," + AreaData.clean(near.address);
            return near.phone.length() > 0 ? s + "," + AreaData.clean(near.phone) : s;
        }
        String name = near != null && nd <= 300 ? near.name + "附近" : rp.road.name + "附近";
        return city + "," + AreaData.clean(name) + "," + AreaData.clean(data.district(rp.x) + rp.road.name);
    }

    static class Hit {
        AreaData.Place place;
        double dist;
    }

    /** Places matching kw (name or category; empty or 全部 = all) within r metres of (x, y), nearest first. */
    List<Hit> find(int x, int y, String kw, double r) {
        List<Hit> hits = new ArrayList<Hit>();
        for (AreaData.Place pl : data.places) {
            boolean match = kw == null || kw.length() == 0 || kw.equals("全部") || pl.name.contains(kw)
                    || pl.category.contains(kw) || kw.contains(pl.category);
            double d = AreaData.dist(pl.x, pl.y, x, y);
            if (match && d <= r) {
                Hit h = new Hit();
                h.place = pl;
                h.dist = d;
                hits.add(h);
            }
        }
        Collections.sort(hits, new Comparator<Hit>() {
            public int compare(Hit a, Hit b) { return Double.compare(a.dist, b.dist); }
        });
        return hits;
    }

    private String key(String category) {
        for (String[] c : data.categories) if (c[0].equals(category)) return c[1];
        return "other";
    }

    /** Nearby search /ls/rh: city, ric (the centre's Icode), pn or rpn (its name), kw (name or
     *  category; none: the category page), p (page, from 1), r (metres, default 3000). */
    public String search(Map<String, String> p) {
        String ric = param(p, "ric", "ic");
        int[] c = ric == null ? null : AreaData.decode(ric);
        if (c == null) return message("周边搜索", "缺少搜索中心的位置，请先在地图上选择中心点。");
        String centre = AreaData.clean(param(p, "rpn", "pn") == null ? "当前位置" : param(p, "rpn", "pn"));
        String kw = param(p, "kw");
        double r = 3000;
        try { if (param(p, "r") != null) r = Double.parseDouble(param(p, "r")); } catch (NumberFormatException e) { }
        String city = AreaData.clean(param(p, "city") == null ? data.city : param(p, "city"));
        if (kw == null) {
            Page pg = page().var("city", city).var("ric", ric).var("rpn", centre).var("kw", "")
                    .menu("go", "搜索", null, "/ls/rh", "city,ric,rpn,kw")
                    .menu("c", "更改中心", "|mapbychangecenter(ric,rpn)", null, null)
                    .menu("h", "回主菜单", "|home", null, null).menu("b", "后退", "|back", null, null)
                    .title(centre + "附近").text("输入名称或选择类别：")
                    .input("kw", "名称", 20, null, null);
            for (String[] cat : data.categories) {
                int n = find(c[0], c[1], cat[0], r).size();
                if (n > 0) pg.item("/img/cat_" + cat[1] + ".png", set("kw", cat[0]), cat[0] + "（" + n + "个）");
            }
            pg.item("/img/cat_all.png", set("kw", "全部"), "全部地点");
            return pg.mb("go,c,h", "go", "b").done();
        }
        int page = 1;
        try { if (param(p, "p") != null) page = Math.max(1, Integer.parseInt(param(p, "p"))); } catch (NumberFormatException e) { }
        List<Hit> hits = find(c[0], c[1], kw, r);
        int from = (page - 1) * PAGE_SIZE, to = Math.min(hits.size(), from + PAGE_SIZE);
        if (from >= to) return message(centre + "附近的" + AreaData.clean(kw), "在" + meters(r) + "范围内没有找到“" + AreaData.clean(kw) + "”。");
        AreaData.Place first = hits.get(from).place;
        boolean more = to < hits.size();
        Page pg = page().var("city", city).var("ric", ric).var("rpn", centre).var("kw", AreaData.clean(kw))
                .var("p", String.valueOf(page + 1))
                .var("mk", "/ls/mk?ric=" + ric + "&kw=" + urlenc(kw) + "&p=" + page + "&r=" + (int) r)
                .var("ic", AreaData.encode(first.x, first.y)).var("pn", AreaData.clean(first.name))
                .var("pa", AreaData.clean(first.address)).var("pt", AreaData.clean(first.phone))
                .menu("m", "地图查看", "|mapbyguide(ric,ic,pn,pa,pt)", null, null)
                .menu("se", "开始导航", null, "/navi/pay", "city,ic,pn,pa,pt")
                .menu("fv", "收藏", "|favo(city,ic,pn,pa,pt)", null, null)
                .menu("ss", "模拟导航起点", "|start(city,ic,pn,pa,pt)", null, null)
                .menu("sh", "短信发送", null, "/ls/share", "ic,pn,pa,pt")
                .menu("mk", "全部标注", "|lmap(mk)", null, null)
                .menu("nx", "下一页", null, "/ls/rh", "city,ric,rpn,kw,p")
                .menu("pp", "上一页", "|prepage", null, null)
                .menu("h", "回主菜单", "|home", null, null).menu("b", "后退", "|back", null, null)
                .title(centre + "附近的" + AreaData.clean(kw) + "（" + hits.size() + "）");
        for (int i = from; i < to; i++) {
            AreaData.Place pl = hits.get(i).place;
            String onfo = set("ic", AreaData.encode(pl.x, pl.y)) + ";" + set("pn", pl.name) + ";" + set("pa", pl.address)
                    + ";" + set("pt", pl.phone);
            pg.item("/img/poi_" + key(pl.category) + ".png", onfo, (i + 1) + ". " + pl.name + "  " + meters(hits.get(i).dist));
            pg.small(pl.category + " " + pl.address + (pl.phone.length() > 0 ? " 电话" + pl.phone : ""));
        }
        if (more) pg.link("nx", "下一页");
        if (page > 1) pg.link("pp", "上一页");
        return pg.mb("m,se,fv,ss,sh,mk," + (more ? "nx," : "") + "h", "m", "b").done();
    }

    /** Markers for |lmap: "ic,label:ic,label" of the places the same search finds (one page if p). */
    public String markers(Map<String, String> p) {
        int[] c = AreaData.decode(param(p, "ric", "ic"));
        if (c == null) return "";
        double r = 3000;
        try { if (param(p, "r") != null) r = Double.parseDouble(param(p, "r")); } catch (NumberFormatException e) { }
        List<Hit> hits = find(c[0], c[1], param(p, "kw"), r);
        int from = 0, to = Math.min(hits.size(), 20);
        if (param(p, "p") != null) {
            try {
                from = (Integer.parseInt(param(p, "p")) - 1) * PAGE_SIZE;
                to = Math.min(hits.size(), from + PAGE_SIZE);
            } catch (NumberFormatException e) { }
        }
        StringBuilder sb = new StringBuilder();
        for (int i = Math.max(0, from); i < to; i++) {
            if (sb.length() > 0) sb.append(':');
            AreaData.Place pl = hits.get(i).place;
            sb.append(AreaData.encode(pl.x, pl.y)).append(',').append(AreaData.clean(pl.name));
        }
        return sb.length() > 0 ? sb.toString() : AreaData.encode(c[0], c[1]);
    }

    /** A place to send by SMS: the number is typed in, |sms sends the text, then /ls/sent. */
    public String share(Map<String, String> p) {
        String pn = AreaData.clean(param(p, "pn") == null ? "" : param(p, "pn"));
        String pa = AreaData.clean(param(p, "pa") == null ? "" : param(p, "pa"));
        String pt = AreaData.clean(param(p, "pt") == null ? "" : param(p, "pt"));
        String txt = "[畅易行] " + pn + (pa.length() > 0 ? " 地址：" + pa : "") + (pt.length() > 0 ? " 电话：" + pt : "");
        return page().var("num", "").var("txt", txt).var("pn", pn)
                .menu("send", "发送", "|sms(num,txt)", "/ls/sent", "num,pn")
                .menu("b", "后退", "|back", null, null)
                .title("短信发送").text("短信内容：").small(txt)
                .input("num", "对方手机号码", 20, "|dism(send)", "|enm(send)")
                .mb("send", "send", "b").done();
    }

    public String sent(Map<String, String> p) {
        return message("短信发送", "已将“" + AreaData.clean(String.valueOf(param(p, "pn"))) + "”发送到 "
                + AreaData.clean(String.valueOf(param(p, "num"))) + "。");
    }

    // ------------------------------------------------------------------ billing (a stand-in)

    static String quoted(String... v) {
        StringBuilder sb = new StringBuilder();
        for (String s : v) {
            if (sb.length() > 0) sb.append(',');
            sb.append('\'').append(AreaData.clean(s == null ? "" : s)).append('\'');
        }
        return sb.toString();
    }

    String contiNav(Map<String, String> p) {
        String city = param(p, "city") == null ? data.city : param(p, "city");
        return "contiNav(" + quoted(city, param(p, "ic"), param(p, "pn"), param(p, "pa"), param(p, "pt"), "600") + ")";
    }

    /** The pay gate /navi/pay (city, ic, pn, pa, pt): contiNav when paid, else the order page. */
    public String pay(Map<String, String> p, boolean paid) {
        if (AreaData.decode(param(p, "ic")) == null) return message("开始导航", "缺少目的地的位置。");
        if (paid) return contiNav(p);
        String pn = param(p, "pn");
        return page().var("city", param(p, "city") == null ? data.city : AreaData.clean(param(p, "city")))
                .var("ic", param(p, "ic")).var("pn", AreaData.clean(pn)).var("pa", AreaData.clean(param(p, "pa")))
                .var("pt", AreaData.clean(param(p, "pt")))
                .menu("ok", "确认订购", null, "/pay/succ", "city,ic,pn,pa,pt")
                .menu("b", "取消", "|back", null, null)
                .title("导航服务")
                .text("目的地：" + (pn == null ? "地图中心点" : AreaData.clean(pn)))
                .text("导航服务按次收费，每次2元；订购后10分钟内再次导航不再收费。")
                .mb("ok,b", "ok", "b").done();
    }

    /** The pay confirmation /pay/succ: the stand-in has no billing, so nothing gets paid here. */
    public String paySucc(Map<String, String> p, boolean paid) {
        if (paid) return contiNav(p);
        return message("导航服务", "订购没有成功：计费服务暂时无法使用，请稍后再试。");
    }

    // ------------------------------------------------------------------ bus transfer

    private List<AreaData.Stop> stopsNear(int x, int y, double r) {
        List<AreaData.Stop> out = new ArrayList<AreaData.Stop>();
        for (AreaData.Stop s : data.stops.values()) if (AreaData.dist(s.x, s.y, x, y) <= r) out.add(s);
        final int fx = x, fy = y;
        Collections.sort(out, new Comparator<AreaData.Stop>() {
            public int compare(AreaData.Stop a, AreaData.Stop b) {
                return Double.compare(AreaData.dist(a.x, a.y, fx, fy), AreaData.dist(b.x, b.y, fx, fy));
            }
        });
        return out;
    }

    private static String lines(AreaData.Stop s) {
        StringBuilder sb = new StringBuilder();
        for (AreaData.BusLine b : s.lines) sb.append(sb.length() > 0 ? "、" : "").append(b.name);
        return sb.toString();
    }

    /** 换乘起点 (bs = Icode of the map centre, bsDesc, bc): the stops within 1 km, nearest first; fire
     *  runs |mapbusend(city,bs,bsDesc,ic,pn) with the chosen stop. */
    public String busStart(Map<String, String> p) {
        int[] c = AreaData.decode(param(p, "bs"));
        if (c == null) return message("换乘起点", "缺少起点的位置。");
        List<AreaData.Stop> near = stopsNear(c[0], c[1], 1000);
        if (near.isEmpty()) return message("换乘起点", "附近1公里内没有公交车站。");
        AreaData.Stop f = near.get(0);
        Page pg = page().var("city", data.city).var("bs", AreaData.encode(f.x, f.y)).var("bsDesc", f.name)
                .var("ic", AreaData.encode(f.x, f.y)).var("pn", f.name)
                .menu("go", "选为起点", "|mapbusend(city,bs,bsDesc,ic,pn)", null, null)
                .menu("h", "回主菜单", "|home", null, null).menu("b", "后退", "|back", null, null)
                .title("附近的公交车站");
        for (int i = 0; i < Math.min(near.size(), PAGE_SIZE); i++) {
            AreaData.Stop s = near.get(i);
            String ic = AreaData.encode(s.x, s.y);
            pg.item("/img/busstop.png", set("bs", ic) + ";" + set("bsDesc", s.name) + ";" + set("ic", ic) + ";" + set("pn", s.name),
                    s.name + "  " + meters(AreaData.dist(s.x, s.y, c[0], c[1])));
            pg.small("途经：" + lines(s));
        }
        return pg.mb("go,h", "go", "b").done();
    }

    /** A transfer plan: rides {line, board stop, alight stop}, walks before, between and after. */
    static class Plan {
        List<Object[]> rides = new ArrayList<Object[]>();
        double walkStart, walkMid, walkEnd, minutes;
        String key;
    }

    /** 开始换乘 (city, bs = start stop Icode or name, bsDesc, be = destination Icode, beDesc, bc):
     *  plans with at most one transfer over the bus lines, quickest first. */
    public String busRoute(Map<String, String> p) {
        AreaData.Stop start = null;
        int[] s = AreaData.decode(param(p, "bs"));
        if (s != null) {
            List<AreaData.Stop> near = stopsNear(s[0], s[1], 300);
            if (!near.isEmpty()) start = near.get(0);
        }
        if (start == null && param(p, "bs") != null) start = data.stops.get(param(p, "bs"));
        if (start == null && param(p, "bsDesc") != null) start = data.stops.get(param(p, "bsDesc"));
        int[] e = AreaData.decode(param(p, "be"));
        if (start == null) return message("换乘方案", "请先选择换乘起点的公交车站。");
        if (e == null) return message("换乘方案", "缺少终点的位置。");
        List<AreaData.Stop> board = stopsNear(start.x, start.y, 400);
        Set<AreaData.Stop> alight = new HashSet<AreaData.Stop>(stopsNear(e[0], e[1], 800));
        List<Plan> plans = new ArrayList<Plan>();
        for (AreaData.Stop b : board) {
            for (AreaData.BusLine l : b.lines) {
                int i = l.indexOf(b);
                for (int j = 0; j < l.stops.length; j++) {
                    if (j == i) continue;
                    AreaData.Stop x = l.stops[j];
                    if (alight.contains(x)) plans.add(plan(start, e, new Object[] { l, b, x }, null));
                    for (AreaData.Stop y : stopsNear(x.x, x.y, 300)) {
                        for (AreaData.BusLine l2 : y.lines) {
                            if (l2 == l) continue;
                            int k = l2.indexOf(y);
                            for (int m = 0; m < l2.stops.length; m++) {
                                if (m != k && alight.contains(l2.stops[m])) {
                                    plans.add(plan(start, e, new Object[] { l, b, x }, new Object[] { l2, y, l2.stops[m] }));
                                }
                            }
                        }
                    }
                }
            }
        }
        Collections.sort(plans, new Comparator<Plan>() {
            public int compare(Plan a, Plan b) { return Double.compare(a.minutes, b.minutes); }
        });
        String dest = param(p, "beDesc");
        if (dest != null && dest.indexOf(',') >= 0) dest = dest.split(",")[1];
        if (dest == null) {
            String info = locationInfo(java.util.Collections.singletonMap("ic", param(p, "be")));
            dest = info.startsWith("error") ? "终点" : info.split(",")[1];
        }
        Page pg = page().var("city", data.city).var("ic", param(p, "be")).var("pn", AreaData.clean(dest))
                .menu("m", "地图查看", "|map(ic,pn)", null, null)
                .menu("h", "回主菜单", "|home", null, null).menu("b", "后退", "|back", null, null)
                .title("换乘方案").text("从 " + start.name + " 到 " + AreaData.clean(dest));
        Set<String> seen = new HashSet<String>();
        int n = 0;
        for (Plan pl : plans) {
            if (n >= 5 || !seen.add(pl.key)) continue;
            n++;
            List<String> lines = new ArrayList<String>();
            Object[] r1 = pl.rides.get(0);
            if (pl.walkStart > 20) lines.add("步行" + meters(pl.walkStart) + "到 " + ((AreaData.Stop) r1[1]).name + " 站");
            for (int i = 0; i < pl.rides.size(); i++) {
                Object[] r = pl.rides.get(i);
                AreaData.BusLine l = (AreaData.BusLine) r[0];
                int a = l.indexOf((AreaData.Stop) r[1]), b = l.indexOf((AreaData.Stop) r[2]);
                if (i > 0) {
                    lines.add(pl.walkMid > 20 ? "步行" + meters(pl.walkMid) + "到 " + ((AreaData.Stop) r[1]).name + " 站换乘"
                            : "在 " + ((AreaData.Stop) r[1]).name + " 站换乘");
                }
                lines.add((i == 0 ? "在 " + ((AreaData.Stop) r[1]).name + " 站乘 " : "乘 ") + l.name + "（往"
                        + l.stops[b > a ? l.stops.length - 1 : 0].name + "方向），坐" + Math.abs(b - a) + "站到 "
                        + ((AreaData.Stop) r[2]).name + " 下车");
            }
            lines.add(pl.walkEnd > 20 ? "步行" + meters(pl.walkEnd) + "到达终点" : "到达终点");
            AreaData.Stop last = (AreaData.Stop) pl.rides.get(pl.rides.size() - 1)[2];
            String title = "方案" + n + "：" + pl.key + "  约" + Math.round(pl.minutes) + "分钟";
            pg.form(title, set("ic", AreaData.encode(last.x, last.y)) + ";" + set("pn", last.name), lines);
        }
        if (n == 0) {
            pg.text("没有找到一次换乘以内的公交方案，终点距起点约" + meters(AreaData.dist(start.x, start.y, e[0], e[1])) + "。");
        }
        return pg.mb("m,h", "m", "b").done();
    }

    private static Plan plan(AreaData.Stop start, int[] dest, Object[] r1, Object[] r2) {
        Plan p = new Plan();
        p.rides.add(r1);
        AreaData.Stop b = (AreaData.Stop) r1[1], x = (AreaData.Stop) r1[2];
        p.walkStart = AreaData.dist(start.x, start.y, b.x, b.y);
        p.minutes = p.walkStart / 80 + ride(r1) + 5;
        p.key = ((AreaData.BusLine) r1[0]).name;
        AreaData.Stop end = x;
        if (r2 != null) {
            p.rides.add(r2);
            AreaData.Stop y = (AreaData.Stop) r2[1];
            p.walkMid = AreaData.dist(x.x, x.y, y.x, y.y);
            p.minutes += p.walkMid / 80 + ride(r2) + 5;
            p.key += "→" + ((AreaData.BusLine) r2[0]).name;
            end = (AreaData.Stop) r2[2];
        }
        p.walkEnd = AreaData.dist(end.x, end.y, dest[0], dest[1]);
        p.minutes += p.walkEnd / 80;
        return p;
    }

    /** Minutes on the bus: 1 per stop plus the distance at 20 km/h. */
    private static double ride(Object[] r) {
        AreaData.BusLine l = (AreaData.BusLine) r[0];
        int a = l.indexOf((AreaData.Stop) r[1]), b = l.indexOf((AreaData.Stop) r[2]);
        double d = 0;
        for (int i = Math.min(a, b); i < Math.max(a, b); i++) {
            d += AreaData.dist(l.stops[i].x, l.stops[i].y, l.stops[i + 1].x, l.stops[i + 1].y);
        }
        return Math.abs(b - a) + d / 333;
    }
}
