/*
 * Decodes the server's reply for a point as UTF-8 and splits it at commas. A well-formed reply is
 * cached under the point's code and shown as a message of two or three lines. Every failure, from
 * a network error code or from an error reply, goes through onError, which restores the page's
 * menu, hides the waiting indicator and shows the message.
 */
package unnamed;

/// Answer to 查看详细 on the map: shows the name, address and phone that the server gives for the point.
class DetailInfoHandler implements LoadCallback {

    private RouteScreen page = null;
    private String code = null;

    DetailInfoHandler(RouteScreen page, String code) {
        this.page = page;
        this.code = code;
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
        // Failure means no parse, "error" in the first field, or fewer than three fields; a 1, 2
        // or 3 in the first field picks the text, otherwise the default stays.
        if (parts == null || parts[0].indexOf("error") != -1 || parts.length < 3) {
            String error = "不确定位置";
            if (parts != null) {
                if (parts[0].indexOf("1") != -1) {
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
        // Caches the raw reply text, not the formatted message.
        Cache.storeValue(this.code, text);
        StringBuffer buffer = new StringBuffer(20);
        buffer.append(parts[1]);
        // Each field goes on its own line, separated by carriage returns; for example,
        // "x,Name,Addr,Tel" shows as "Name\rAddr\rTel".
        buffer.append("\r");
        buffer.append(parts[2]);
        if (parts.length == 4) {
            buffer.append("\r");
            buffer.append(parts[3]);
        }
        page.restoreMenu();
        page.getMapCanvas().hideWaiting();
        page.getMapCanvas().showMessage(buffer.toString());
    }
}
