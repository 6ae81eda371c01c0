/*
 * Decodes the server's reply for a point as UTF-8 and splits it at commas. A reply that has at
 * least two fields and no "error" in the first field is cached under the point's code and stored
 * as a favourite RouteRecord. The address and phone are stored only when the reply holds them.
 * When the favourites count is exactly 20, addOrReplaceFirst is used instead of addItem. Failures
 * go through onError, which restores the menu, hides the waiting indicator and shows a message.
 */
package unnamed;

/// Answer to 添加收藏 on the map: the server names the point (city,name,address[,phone]) and the point goes
/// into the favourites (at most 20: then the oldest is replaced).
class PoiDetailHandler implements LoadCallback {

    private String code = null;
    private RouteScreen page = null;

    PoiDetailHandler(String code, RouteScreen page) {
        this.code = code;
        this.page = page;
    }

    public void onDone() {
    }

    public void onError(int code, String msg) {
        // Code 408 gives the timeout text, and 10000 to 10003 and 19999 give the failure text; any
        // other code keeps msg unless msg is null.
        if (code == 408) {
            msg = "网络连接超时";
        } else if (code == 10000 || code == 10002 || code == 10001 || code == 10003 || code == 19999) {
            msg = "网络连接失败";
        } else if (msg == null) {
            msg = "网络连接失败";
        }
        page.restoreMenu();
        page.getMapCanvas().hideWaiting();
        page.getMapCanvas().showMessage(msg);
    }

    public void onResponse(byte[] data, String tag) {
        String[] parts = null;
        String text = null;
        try {
            text = new String(data, "utf-8");
            parts = StringUtil.split(text, ',');
        } catch (Exception ex) {
        }
        // If the first field holds none of the digits 0 to 3, error stays null, and onError then
        // shows the generic failure text.
        if (parts == null || parts[0].indexOf("error") != -1 || parts.length < 2) {
            // 0 不确定位置 1 参数错误 2 Icode编码错误 3 查询服务器错误
            String error = null;
            if (parts != null) {
                if (parts[0].indexOf("0") != -1) {
                    error = "不确定位置";
                } else if (parts[0].indexOf("1") != -1) {
                    error = "参数错误";
                } else if (parts[0].indexOf("2") != -1) {
                    error = "Icode编码错误";
                } else if (parts[0].indexOf("3") != -1) {
                    error = "查询服务器错误";
                }
            }
            onError(0, error);
            return;
        }
        // On success no message is shown; the menu and the waiting indicator are restored before
        // the reply is cached.
        page.restoreMenu();
        page.getMapCanvas().hideWaiting();
        Cache.storeValue(this.code, text);
        // The fields map to city, name, then optional address and phone; for example, "A,B" gives
        // a record whose address and phone are null.
        RouteRecord info = new RouteRecord(parts[0], this.code, parts[1], parts.length > 2 ? parts[2] : null,
                parts.length > 3 ? parts[3] : null);
        if (FavoriteManager.getInstance().getItemCount() == 20) {
            FavoriteManager.getInstance().addOrReplaceFirst(info);
        } else {
            FavoriteManager.getInstance().addItem(info);
        }
    }
}
