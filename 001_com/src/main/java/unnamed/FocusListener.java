package unnamed;

public interface FocusListener {
    /**
     * Informs the listener that its component gained or lost the focus.
     */
    void setActive(boolean active);
}
