/*
 * Hands each event on to its EventDispatcher and returns whether that dispatcher handled it.
 */
package unnamed;

public class EventForwarder implements EventHandler {

    private EventDispatcher target;

    public EventForwarder(EventDispatcher obj) {
        target = obj;
    }

    public final boolean handleEvent(UiEvent event) {
        return target.dispatchEvent(event);
    }
}
