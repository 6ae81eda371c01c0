/*
 * Reads a response header in stream order. A BoundingBox comes first, then status, count and total
 * as three big-endian ints; the read order must match the data's layout.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class ResponseHeader {
    public BoundingBox boundingBox; // 数据的包围盒
    public int status;
    public int count; // 记录总数
    public int total;
    
    public void readFrom(DataInputStream dis) {
        this.boundingBox = new BoundingBox();
        this.boundingBox.readFrom(dis);
        try {
            this.status = dis.readInt();
            this.count = dis.readInt();
            this.total = dis.readInt();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
