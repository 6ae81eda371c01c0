/*
 * ListEntry preset with count 1, start 200003, end 400010, lengths from 1 to 0xFF00, and disabled.
 */
package unnamed;

public class RouteOptions extends ListEntry {
   public MapPoint[] items;
   public int maxLength;
   public int minLength;
   public boolean enabled;

   public RouteOptions() {
      this.count = 1;
      this.start = 200003;
      this.end = 400010;
      this.maxLength = '\uff00';
      this.minLength = 1;
      this.enabled = false;
   }
}
