package unnamed;

/// Resolves an encoded location key to a human-readable address, from the cache or via a request.
class AddressResolver implements LoadCallback {
    private TextBlock view = null;
    private String address = null;
    private String message = null;
    private HttpRequest request = null;
    private String locationKey;
    private static String lastStatus = "";

    /// Creates a resolver for the given encoded location key.
    /// @param template The template string with $e placeholder for the address
    /// @param view The TextBlock to update with the formatted address
    AddressResolver(final String code, final String template, final TextBlock view) {
        this.locationKey = code;
        this.message = template;
        this.view = view;
    }

    /// Looks up the cached address for the location key.
    private String lookupAddress() {
        String result = null;
        // The two decoded values are the keys Cache.lookup is indexed by.
        final int[] coords = Codec.decode(this.locationKey);
        result = Cache.lookup(coords[0], coords[1]);
        if (result != null) {
            // A cached entry is the whole comma-separated response stored by onResponse, and the
            // address is its second field. An entry without a comma is returned unchanged.
            final String[] parts = StringUtil.split(result, ',');
            if (parts.length > 1) {
                result = parts[1];
            }
        }
        return result;
    }

    /// Returns the cached address, or a placeholder while a lookup request is submitted.
    public String getAddress() {
        String result = null;
        result = this.lookupAddress();
        // On a cache miss a request is sent with this resolver as listener. onResponse or onError
        // later fills the template into the view.
        if (result == null) {
            result = "正在确定当前位置...";
            this.request = new HttpRequest(AppState.locationInfoUrl);
            this.request.addExtraHeader("ic", this.locationKey);
            this.request.setListener(this);
            Dispatcher.getInstance().send(this.request, false);
        }
        return result;
    }

    /// Callback invoked when the response is received. Parses the result,
    /// updates the TextBlock, and caches the value.
    public void onResponse(final byte[] data, final String encoding) {
        String responseStr = null;
        String[] fields = null;
        try {
            // A decoding failure leaves fields null, which is handled as an error with no message.
            responseStr = new String(data, "utf-8");
            fields = StringUtil.split(responseStr, ',');
        } catch (Exception ex) {
        }
        // A first field containing "error" marks a failure. The digit in it selects the message,
        // and an unrecognised digit passes null.
        if (fields == null || fields[0].indexOf("error") != -1) {
            String errorMsg = null;
            if (fields != null) {
                if (fields[0].indexOf("0") != -1) {
                    errorMsg = "不确定位置";
                } else if (fields[0].indexOf("1") != -1) {
                    errorMsg = "参数错误";
                } else if (fields[0].indexOf("2") != -1) {
                    errorMsg = "Icode编码错误";
                } else if (fields[0].indexOf("3") != -1) {
                    errorMsg = "查询服务器错误";
                }
            }
            this.onError(0, errorMsg);
        } else {
            this.address = fields[1];
            this.message = StringUtil.replace(this.message, "$e", this.address);
            // The raw response is cached, not just the address, so lookupAddress splits it again
            // on the next call.
            Cache.storeValue(this.locationKey, responseStr);
        }
        if (this.view != null) {
            this.view.setText(this.message);
            this.view.repaint();
        }
    }

    /// Clears the last status.
    public void onDone() {
        lastStatus = "";
    }

    /// Callback invoked when an error occurs during address resolution.
    public void onError(final int errorCode, final String errorMsg) {
        // Code 408 and the listed codes get fixed texts. Any other code uses errorMsg, or the
        // generic failure text when that is null.
        String code = null;
        switch (errorCode) {
            case 408: {
                code = "网络连接超时";
                break;
            }
            case 10000:
            case 10001:
            case 10002:
            case 10003:
            case 19999: {
                code = "网络连接失败";
                break;
            }
            default: {
                code = errorMsg;
                if (code == null) {
                    code = "网络连接失败";
                    break;
                }
                break;
            }
        }
        this.address = code;
        this.message = StringUtil.replace(this.message, "$e", this.address);
        if (this.view != null) {
            this.view.setText(this.message);
            this.view.repaint();
        }
    }
}
