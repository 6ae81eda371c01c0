package unnamed;

/**
 * Thrown by Channel when the camera is asked to look at a point outside the map.
 */
public class CameraException extends Exception {
    public CameraException(String message) {
        super(message);
    }
}
