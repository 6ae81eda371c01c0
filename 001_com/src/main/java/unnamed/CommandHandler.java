/*
 * Unwraps a CommandEvent's payload and hands it to the callback, always reporting the event as
 * handled.
 */
package unnamed;

public class CommandHandler implements EventHandler {

    private ItemCallback callback;

    public CommandHandler(ItemCallback oncommand) {
        callback = oncommand;
    }

    public final boolean handleEvent(UiEvent event) {
        callback.invoke(((CommandEvent) event).payload);
        return true;
    }
}
