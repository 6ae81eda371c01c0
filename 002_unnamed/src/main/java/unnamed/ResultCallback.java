/*
 * Callback receiving a success flag plus message and detail strings.
 */
package unnamed;

public interface ResultCallback {
    void onResult(boolean success, String message, String detail);
}
