/*
 * Fills one record header from a stream in a fixed order: a SortKey, a name read by
 * StringUtil.readString with length 68, big-endian offset and size ints, a MapPoint and a flags
 * byte. Three trailing bytes are then read and discarded to complete the record.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class RecordHeader {

   public SortKey key;
   public String name;
   public int offset;
   public int size;
   public MapPoint location;
   public byte flags;

   public void read(DataInputStream in) throws IOException {
      key = new SortKey();
      key.read(in);
      name = StringUtil.readString(in, 68);
      offset = in.readInt();
      size = in.readInt();
      location = new MapPoint();
      location.readFrom(in);
      flags = in.readByte();
      in.readByte();
      in.readByte();
      in.readByte();
   }
}
