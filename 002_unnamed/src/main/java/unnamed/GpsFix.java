/*
 * Mutable record of one position fix: coordinates, altitude, heading, speed, satellite count,
 * timestamp, status bytes and accuracy.
 */
package unnamed;

public class GpsFix {
    public int longitude;
    public int latitude;
    public int altitude;
    public int heading;
    public int cardinalDirection;
    public int speed;
    public int satelliteCount;
    public long timestamp;
    public byte status;
    public byte mode;
    public byte quality;
    public float horizontalAccuracy;

    public GpsFix() {
    }

    /**
     * Satellite count, timestamp, status, mode and quality are left out of the text.
     */
    public String toString() {
        return "[longitude=" + this.longitude + ",latitude=" + this.latitude + ",altitude=" + this.altitude + ",heading=" + this.heading + ",cardir=" + this.cardinalDirection + ",speed=" + this.speed + ",horizontalAccuracy=" + this.horizontalAccuracy + "]";
    }
}
