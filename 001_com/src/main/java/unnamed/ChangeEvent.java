package unnamed;

/**
 * Something the components show has changed (the skin).
 */
public final class ChangeEvent implements UiEvent {

    public Object source;

    public ChangeEvent(Object source) {
        this.source = source;
    }

    public final Class getType() {
        return ChangeHandler.class;
    }
}
