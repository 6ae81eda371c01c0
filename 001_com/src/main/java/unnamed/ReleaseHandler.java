/*
 * Passes a KeyReleaseEvent's key code to its ReleaseListener and returns whether the listener
 * handled the release.
 */
package unnamed;

public class ReleaseHandler implements EventHandler {

    private ReleaseListener target;

    public ReleaseHandler(ReleaseListener obj) {
        target = obj;
    }

    public final boolean handleEvent(UiEvent event) {
        return target.keyReleased(((KeyReleaseEvent) event).keyCode);
    }
}
