package unnamed;

/**
 * A pointer event carrying screen coordinates. Its type is reported as PointerHandler.class.
 */
public final class Coord implements UiEvent {

    public final Class getType() {
        return PointerHandler.class;
    }

    public Coord(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int x;
    public int y;
}
