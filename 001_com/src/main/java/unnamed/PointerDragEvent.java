package unnamed;

/**
 * The pointer was dragged to a point.
 */
public final class PointerDragEvent implements UiEvent {

    public int x;
    public int y;

    public PointerDragEvent(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final Class getType() {
        return PointerDragHandler.class;
    }
}
