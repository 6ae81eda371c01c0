/*
 * Sets defaults for a ListEntry: count 0, fixed start and end values, a pure green highlight, a
 * white label colour and a new MapPoint anchor.
 */
package unnamed;

public class PoiSettings extends ListEntry {

   public int highlightColor;
   public int labelColor;
   public MapPoint anchor;

   public PoiSettings() {
      this.count = 0;
      this.start = 100124;
      this.end = 400001;
      this.highlightColor = 65280;
      this.labelColor = 16777215;
      this.anchor = new MapPoint();
   }
}
