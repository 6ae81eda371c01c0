/*
 * Takes the reply to a reverse address lookup for the point on the target RouteScreen's answer
 * screen. The reply is read as UTF-8 text split at commas, and its second field becomes the
 * point's label. The point is then handed to NavigationController.updateDestination.
 */
package unnamed;

// 回调：反地址查询请求应答
final class QueryResponseHandler implements LoadCallback {
    private final RouteScreen target;
    
    QueryResponseHandler(final RouteScreen target) {
        this.target = target;
    }
    
    public void onDone() {
    }
    
    /**
     * Transport errors and completion are ignored, so on error the destination is not updated.
     */
    public void onError(final int n, final String s) {
    }
    
    public void onResponse(final byte[] array, final String s) {
        String[] split = null;
        String s2 = null;
        try {
            s2 = new String(array, "utf-8");
            split = StringUtil.split(s2, ',');
        }
        catch (Exception ex) {}
        final MapPoint point = RouteScreen.getAnswerScreenOf(this.target).getPoint();
        final String encode = Codec.encode(point.x, point.y);
        // An undecodable reply, or a first field containing "error", gives the fallback label
        // instead. Only replies that pass this check are stored in Cache, keyed by the
        // Codec-encoded point.
        if (split == null || split[0].indexOf("error") != -1) {
            String label = null;
            if (split != null) {
                if (split[0].indexOf("0") != -1) {
                    label = "不确定位置";
                }
                else if (split[0].indexOf("1") != -1) {
                    label = "参数错误";
                }
                else if (split[0].indexOf("2") != -1) {
                    label = "Icode编码错误";
                }
                else if (split[0].indexOf("3") != -1) {
                    label = "查询服务器错误";
                }
            }
            point.label = "无名点";
            NavigationController.getInstance().updateDestination(point);
            return;
        }
        point.label = split[1];
        NavigationController.getInstance().updateDestination(point);
        Cache.storeValue(encode, s2);
    }
}
