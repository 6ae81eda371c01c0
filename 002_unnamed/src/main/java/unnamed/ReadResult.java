/*
 * Reads a MapPoint header, then an int version; if the int read fails, the error is printed and
 * version stays unchanged.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class ReadResult {
  public MapPoint header;
  public int version;

  public void read(DataInputStream stream) {
    this.header = new MapPoint();
    this.header.readFrom(stream);

    try {
      this.version = stream.readInt();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

}
