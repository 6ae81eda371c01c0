package unnamed;

import java.io.UnsupportedEncodingException;

class RouteResponseHandler2 implements LoadCallback {

  private String requestUrl = null;

  public RouteResponseHandler2(String url) {
    this.requestUrl = url;
  }

  public void onError(int code, String message) {
    CoordinateEncryptor.getInstance().onOffsetReply(null, null);
  }

  public void onResponse(byte[] data, String contentType) {
    String value = null;
    try {
      value = new String(data, "utf-8");
    } catch (UnsupportedEncodingException ignored) {
    }
    if ((value == null) || value.equals("null") || value.equals("error")) {
      CoordinateEncryptor.getInstance().onOffsetReply(null, null);
    } else {
      CoordinateEncryptor.getInstance().onOffsetReply(this.requestUrl, value);
    }
  }

  public void onDone() {
    CoordinateEncryptor.getInstance().onOffsetReply(null, null);
  }

}
