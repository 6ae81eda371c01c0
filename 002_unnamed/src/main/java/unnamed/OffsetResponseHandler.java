/*
 * Turns each HTTP callback into an onOffsetReply call on the CoordinateEncryptor singleton. A real
 * reply is passed on with the request code; errors are passed on as two nulls.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

/// Answer to /ic/encr: the Icode of the shifted point, handed to CoordinateEncryptor with the Icode that was sent.
class OffsetResponseHandler implements LoadCallback {

  private String requestCode = null;

  public OffsetResponseHandler(String code) {
    this.requestCode = code;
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
    // Treats a body that failed to decode, or that reads literally "null" or "error", like a
    // failure.
    if ((value == null) || value.equals("null") || value.equals("error")) {
      CoordinateEncryptor.getInstance().onOffsetReply(null, null);
    } else {
      CoordinateEncryptor.getInstance().onOffsetReply(this.requestCode, value);
    }
  }

  /**
   * Completion also reports two nulls to CoordinateEncryptor.
   */
  public void onDone() {
    CoordinateEncryptor.getInstance().onOffsetReply(null, null);
  }

}
