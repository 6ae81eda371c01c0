package unnamed;

public interface UiEvent {
    /**
     * @return The class of the handlers that take this event.
     */
    Class getType();
}
