/*
 * Reads one fixed-layout record from a DataInputStream. A 24-byte head holds id, weight, two flag
 * bytes, two skipped bytes and three ints, and a BoundingBox follows it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class RecordReader {
    public int id;
    public float weight;
    public byte flagA, flagB;
    public int startIndex;
    public int length;
    public int extra;
    public BoundingBox payload;
                
    public void readFrom(DataInputStream dis) {
        try {
            this.id = dis.readInt() + 1; // id 加一
            this.weight = dis.readFloat();
            this.flagA = dis.readByte();
            this.flagB = dis.readByte();
            // The skipped bytes keep the following ints at their place in the record; without this
            // step every later field would be misread.
            dis.skip(2L);
            this.startIndex = dis.readInt();
            this.length = dis.readInt();
            this.extra = dis.readInt();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        this.payload = new BoundingBox();
        this.payload.readFrom(dis);
    }
}
