package unnamed;

/// The position, heading (millidegrees), speed (cm/s) and time (0.1 s) that PositionTracker checks a new
/// sample against, and corrects it to.
class Estimate {
    int longitude;
    int latitude;
    int heading;
    int speed;
    long time;
}
