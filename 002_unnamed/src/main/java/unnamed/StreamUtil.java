package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Utility methods for working with streams.
 */
public class StreamUtil {

  /**
   * Reads and returns all data from the specified input stream.
   */
  public static byte[] readAll(InputStream stream) {
    byte[] data = null;
    try {
      // Read bytes, outputting to ByteArrayOutputStream
      byte[] byteBuffer = new byte[1024];
      ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
      int bytesRead = -1;
      // Stops on the first read returning 0 or less, not only on -1.
      while ((bytesRead = stream.read(byteBuffer)) > 0) {
        byteOut.write(byteBuffer, 0, bytesRead);
      }
      // If any read fails, data stays null, so callers get null rather than partial bytes. The
      // stream is always closed.
      data = byteOut.toByteArray();
    } catch (Exception e) {
    } finally {
      try {
        if (stream != null) {
          stream.close();
        }
      } catch (IOException e) {
      }
    }
    return data;
  }

  /**
   * Applies the XOR translation to the specified byte array.
   */
  public static void xorTransform(byte[] bytes, int offset, int length) {
    for (int i = 0; i < length; i++) {
      // XOR with a fixed value is its own inverse, so applying this twice restores the original
      // bytes.
      bytes[i + offset] = (byte) (bytes[i + offset] ^ 157);
    }
  }

  /**
   * XORs a single byte.
   */
  public static int xorByte(int x) {
    // The mask keeps the result in 0 to 255 even for a negative byte passed as an int.
    return (x ^ 157) & 0xFF;
  }
}
