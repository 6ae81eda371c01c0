package unnamed;

/// One GPS fix after post-processing: the position in map coordinates (1e-5 degree, shifted by the
/// /ic/encr offset), course in millidegrees, speed in cm/s, accuracy in metres, time in 0.1 s.
/// Integer.MAX_VALUE marks a course or speed the receiver did not give.
public class GpsData {
    public MapPoint point;
    /**
     * A course of 90000 is 90 degrees; test for Integer.MAX_VALUE before converting.
     */
    public int course;
    public int speed;
    public int accuracy;
    public long timestamp;
}
