/*
 * Passes each event, cast to FocusEvent, to the wrapped listener's setActive and always reports it
 * handled.
 */
package unnamed;

public class FocusHandler implements EventHandler {

    private FocusListener target;

    public FocusHandler(FocusListener obj) {
        target = obj;
    }

    public final boolean handleEvent(UiEvent event) {
        target.setActive(((FocusEvent) event).value);
        return true;
    }
}
