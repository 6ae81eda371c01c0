package unnamed;

/**
 * An item of a list was chosen.
 */
public final class CommandEvent implements UiEvent {

    public Object payload;

    public CommandEvent(Object payload) {
        this.payload = payload;
    }

    public final Class getType() {
        return CommandHandler.class;
    }
}
