package unnamed;

public interface PointerListener {
    /**
     * @return Whether the point was handled.
     */
    boolean pointerPressed(int x, int y);
}
