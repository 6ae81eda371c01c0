/*
 * Holds an index, stored one higher than read, and a float weight; isBefore orders by index and
 * breaks ties with the smaller weight.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class SortKey {

   public int sortIndex;
   public float sortWeight;

   public void read(DataInputStream in) throws IOException {
      this.sortIndex = in.readInt() + 1;
      this.sortWeight = in.readFloat();
   }

   public boolean isBefore(SortKey other) {
      return this.sortIndex < other.sortIndex || this.sortIndex == other.sortIndex && this.sortWeight < other.sortWeight;
   }

}
