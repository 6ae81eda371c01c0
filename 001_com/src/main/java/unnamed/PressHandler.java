/*
 * Runs its Action's perform on each event it receives and always reports the event as handled.
 */
package unnamed;

public class PressHandler implements EventHandler {

    private Action target;

    public PressHandler(Action obj) {
        target = obj;
    }

    public final boolean handleEvent(UiEvent event) {
        target.perform();
        return true;
    }
}
