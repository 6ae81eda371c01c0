/*
 * Unpacks a PointerReleaseEvent's point into its FocusContainer's pointerReleased and returns
 * whether that container handled the release.
 */
package unnamed;

public class PointerReleaseHandler implements EventHandler {

    private FocusContainer target;

    public PointerReleaseHandler(FocusContainer obj) {
        target = obj;
    }

    public final boolean handleEvent(UiEvent event) {
        PointerReleaseEvent e = (PointerReleaseEvent) event;
        return target.pointerReleased(e.x, e.y);
    }
}
