package unnamed;

/**
 * The pointer was lifted at a point.
 */
public final class PointerReleaseEvent implements UiEvent {

    public int x;
    public int y;

    public PointerReleaseEvent(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final Class getType() {
        return PointerReleaseHandler.class;
    }
}
