/*
 * Holds an integer rectangle in map units, with x read as longitude and y as latitude. It can be
 * built point by point from MapPoint values by calling setToPoint once and then expandTo for each
 * further point. It can also be filled from four ints in a binary stream, and it reports its
 * width, height and centre.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class BoundingBox {

  public int minLongitude, minLatitude, maxLongitude, maxLatitude;

  public BoundingBox(int minLong, int minLat, int maxLong, int maxLat) {
    this.minLongitude = minLong;
    this.minLatitude = minLat;
    this.maxLongitude = maxLong;
    this.maxLatitude = maxLat;
  }

  public BoundingBox() {
  }

  /**
   * Collapses the box onto one point so that later expandTo calls grow from there and not from
   * earlier bounds.
   */
  public void setToPoint(MapPoint point) {
    this.minLongitude = point.x;
    this.minLatitude = point.y;
    this.maxLongitude = point.x;
    this.maxLatitude = point.y;
  }

  public void expandTo(MapPoint point) {
    this.minLongitude = Math.min(point.x, this.minLongitude);
    this.minLatitude = Math.min(point.y, this.minLatitude);
    this.maxLongitude = Math.max(point.x, this.maxLongitude);
    this.maxLatitude = Math.max(point.y, this.maxLatitude);
  }

  /**
   * Field order in the stream is min longitude, max latitude, max longitude, min latitude. An
   * IOException is swallowed, so fields read before the failure keep their new values and the rest
   * keep their old ones.
   */
  public void readFrom(DataInputStream stream) {
    try {
      this.minLongitude = stream.readInt();
      this.maxLatitude = stream.readInt();
      this.maxLongitude = stream.readInt();
      this.minLatitude = stream.readInt();
    } catch (IOException e) {
    }
  }

  public int getWidth() {
    return this.maxLongitude - this.minLongitude;
  }

  public MapPoint getCenter() {
    // Integer division: a box spanning 0..5 gives a centre x of 0 + 5/2 = 2.
    return new MapPoint(this.minLongitude + this.getWidth() / 2, this.minLatitude + this.getHeight() / 2);
  }

  public int getHeight() {
    return this.maxLatitude - this.minLatitude;
  }

  public String toString() {
    return new StringBuffer().append("minLongitude=").append(this.minLongitude).append(" , minLatitude=").append(this.minLatitude).append(" , maxLongitude=").append(this.maxLongitude).append(" , maxLatitude=").append(this.maxLatitude).toString();
  }

}
