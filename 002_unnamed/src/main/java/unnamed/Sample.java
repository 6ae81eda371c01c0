package unnamed;

/// One GPS sample in PositionTracker's history: the position (1e-5 degree), heading and direction
/// (millidegrees), speed (cm/s) as measured (raw*) and as corrected, its time (0.1 s) and accuracy (m).
/// Integer.MAX_VALUE marks a heading or speed not known.
class Sample {
    int longitude;
    int latitude;
    int heading;
    int direction;
    int speed;
    int rawLongitude;
    int rawLatitude;
    int rawHeading;
    int rawSpeed;
    long time;
    boolean valid;
    /// 1 when the position was corrected from the sample before.
    byte corrected;
    float accuracy;
}
