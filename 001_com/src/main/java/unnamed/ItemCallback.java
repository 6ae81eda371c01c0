package unnamed;

public interface ItemCallback {
    /**
     * Informs the listener that an item was chosen.
     */
    void invoke(Object item);
}
