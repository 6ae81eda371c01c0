/*
 * Hands a pointer press, cast to Coord, to the listener's pointerPressed and returns whether it
 * was taken.
 */
package unnamed;

public class PointerHandler implements EventHandler {

    private PointerListener target;

    public PointerHandler(PointerListener obj) {
        target = obj;
    }

    public final boolean handleEvent(UiEvent event) {
        Coord coord = (Coord) event;
        return target.pointerPressed(coord.x, coord.y);
    }
}
