package unnamed;

public interface EventDispatcher {
    /**
     * Takes an event that no item of the screen handled.
     * @return Whether the event was handled.
     */
    boolean dispatchEvent(UiEvent event);
}
