/*
 * Unpacks a PointerDragEvent's point into its FocusContainer's pointerDragged and returns that
 * call's answer on whether the drag was handled.
 */
package unnamed;

public class PointerDragHandler implements EventHandler {

    private FocusContainer target;

    public PointerDragHandler(FocusContainer obj) {
        target = obj;
    }

    public final boolean handleEvent(UiEvent event) {
        PointerDragEvent e = (PointerDragEvent) event;
        return target.pointerDragged(e.x, e.y);
    }
}
