package unnamed;

public interface ReleaseListener {
    /**
     * @return Whether the key release was handled.
     */
    boolean keyReleased(int keyCode);
}
