/*
 * Stand-in for JSR-179's javax.microedition.location.Location (the Location API, which no registry serves):
 * one fix of the LocationProvider stand-in. Course (degrees from north) and speed (m/s) are NaN when unknown.
 */
package javax.microedition.location;

public class Location {

    private final QualifiedCoordinates coordinates;
    private final float course;
    private final float speed;
    private final long timestamp;

    public Location(QualifiedCoordinates coordinates, float course, float speed, long timestamp) {
        this.coordinates = coordinates;
        this.course = course;
        this.speed = speed;
        this.timestamp = timestamp;
    }

    public QualifiedCoordinates getQualifiedCoordinates() {
        return coordinates;
    }

    public float getCourse() {
        return course;
    }

    public float getSpeed() {
        return speed;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
