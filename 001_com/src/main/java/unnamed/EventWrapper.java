package unnamed;

/**
 * An input event that no item of a screen took, handed on to the screen itself.
 */
public final class EventWrapper implements UiEvent {

    public UiEvent source;

    public EventWrapper(UiEvent source) {
        this.source = source;
    }

    public final Class getType() {
        return EventForwarder.class;
    }
}
