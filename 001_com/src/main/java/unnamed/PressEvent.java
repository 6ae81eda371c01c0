package unnamed;

/**
 * A button was pressed.
 */
public final class PressEvent implements UiEvent {

    public final Class getType() {
        return PressHandler.class;
    }
}
