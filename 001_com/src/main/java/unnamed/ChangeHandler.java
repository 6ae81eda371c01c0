/*
 * Passes a ChangeEvent's source to its Listener's onChange and always reports the event as
 * handled.
 */
package unnamed;

public class ChangeHandler implements EventHandler {

    private Listener target;

    public ChangeHandler(Listener obj) {
        target = obj;
    }

    public final boolean handleEvent(UiEvent event) {
        target.onChange(((ChangeEvent) event).source);
        return true;
    }
}
