package unnamed;

public interface MarkListener {
    /**
     * Informs the listener that the selection moved.
     */
    void reset();
}
