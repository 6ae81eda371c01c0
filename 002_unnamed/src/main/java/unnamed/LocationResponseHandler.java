/*
 * Handles the text reply of a lookup made for one key. It decodes the bytes as UTF-8 and splits
 * them on commas. It then either reports an error, or builds a RouteRecord whose district is the
 * key, adds it to the HistoryManager history and caches the raw reply under the key. onDone and
 * onError have empty bodies here.
 */
package unnamed;

public class LocationResponseHandler implements LoadCallback {

    private String key = null;

    public LocationResponseHandler(String key) {
        this.key = key;
    }

    public void onDone() {
    }

    public void onError(int errorCode, String error) {
    }

    public void onResponse(byte[] data, String startUrl) {
        try {
            String result = new String(data, "utf-8");
            String[] items = StringUtil.split(result, ',');
            if (items == null || items[0].indexOf("error") != -1) {
                String message = null;
                if (items != null) {
                    // Digits are tested in the order 0 to 3 anywhere in the first field, so the
                    // first match wins; with no digit the message stays null.
                    if (items[0].indexOf("0") != -1) {
                        message = "不确定位置";
                    } else if (items[0].indexOf("1") != -1) {
                        message = "参数错误";
                    } else if (items[0].indexOf("2") != -1) {
                        message = "Icode编码错误";
                    } else if (items[0].indexOf("3") != -1) {
                        message = "查询服务器错误";
                    }
                }
                onError(0, message);
                return;
            }
            String city = null;
            String street = null;
            String raw = null;
            String detail = null;
            // Fields fill city, street, raw and detail in that order; more than four fields leaves
            // all of them null.
            if (items.length == 1) {
                city = items[0];
            } else if (items.length == 2) {
                city = items[0];
                street = items[1];
            } else if (items.length == 3) {
                city = items[0];
                street = items[1];
                raw = items[2];
            } else if (items.length == 4) {
                city = items[0];
                street = items[1];
                raw = items[2];
                detail = items[3];
            }
            RouteRecord info = new RouteRecord(city, this.key, street, raw, detail);
            // A history that holds exactly 20 entries takes pushEntry instead of addEntry.
            if (HistoryManager.getInstance().size() == 20) {
                HistoryManager.getInstance().pushEntry(info);
            } else {
                HistoryManager.getInstance().addEntry(info);
            }
            Cache.storeValue(this.key, result);
        } catch (Exception e) {
        }
    }
}
