/*
 * Calls its MarkListener's reset on each event, ignores the event's contents, and reports the
 * event as handled.
 */
package unnamed;

public class MarkHandler implements EventHandler {

    private MarkListener target;

    public MarkHandler(MarkListener obj) {
        target = obj;
    }

    public final boolean handleEvent(UiEvent event) {
        target.reset();
        return true;
    }
}
