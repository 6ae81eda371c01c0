/*
 * Receives the reply to a keyword search made from a route screen. On success it restores the
 * screen's menu, clears its map, opens a round-search page built from the roundsearch.xml resource
 * and caches the raw reply under the keyword. On failure it shows an error text on the map canvas.
 */
package unnamed;

public class SearchCallback implements LoadCallback {

    private String keyword = null;
    private RouteScreen page = null;

    public SearchCallback(RouteScreen page, String keyword) {
        this.keyword = keyword;
        this.page = page;
    }

    public void onDone() {
    }

    /**
     * Code 408 and the listed 10000-range codes replace any given text. For other codes, including
     * the 0 passed from onResponse, a null message falls back to the generic connection-failure
     * text.
     */
    public void onError(int code, String msg) {
        if (code == 408) {
            msg = "网络连接超时";
        } else if (code == 10000 || code == 10002 || code == 10001 || code == 10003 || code == 19999) {
            msg = "网络连接失败";
        } else {
            if (msg == null) {
                msg = "网络连接失败";
            }
        }
        page.restoreMenu();
        page.getMapCanvas().clear();
        page.getMapCanvas().showMessage(msg);
    }

    public void onResponse(byte[] data, String tag) {
        String[] content = null;
        String tmp = null;
        try {
            tmp = new String(data, "utf-8");
            content = StringUtil.split(tmp, ',');
        } catch (Exception ex) {
            // ignore...
        }
        // Success depends only on the first comma-separated field not containing "error". A failed
        // decode leaves content null and takes the error path.
        if (content != null && content[0].indexOf("error") == -1) {
            page.restoreMenu();
            page.getMapCanvas().clear();
            byte[] bs = StreamUtil.readAll(getClass().getResourceAsStream("/" + "roundsearch.xml"));
            PageParser pParser = new PageParser();
            pParser.setDeviceId(content[1]);
            pParser.setLanguage(keyword);
            RoundSearchScreen ps = new RoundSearchScreen();
            ps.setPageData(pParser.parse(bs));
            AppState.navigator.show(ps);
            Cache.storeValue(keyword, tmp);
        } else {
            // 0 不确定位置 1 参数错误 2 Icode编码错误 3 查询服务器错误
            String error = null;
            if (content != null) {
                // Digits are tested in the order 0 to 3, so a field holding several of them gets
                // the message for the first one tested. With none of them, error stays null and
                // onError shows the generic text.
                if (content[0].indexOf("0") != -1) {
                    error = "不确定位置";
                } else if (content[0].indexOf("1") != -1) {
                    error = "参数错误";
                } else if (content[0].indexOf("2") != -1) {
                    error = "Icode编码错误";
                } else if (content[0].indexOf("3") != -1) {
                    error = "查询服务器错误";
                }
            }
            onError(0, error);
        }
    }
}
