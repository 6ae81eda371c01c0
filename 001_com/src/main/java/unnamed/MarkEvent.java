package unnamed;

/**
 * The selection of a list has moved.
 */
public final class MarkEvent implements UiEvent {

    public final Class getType() {
        return MarkHandler.class;
    }
}
