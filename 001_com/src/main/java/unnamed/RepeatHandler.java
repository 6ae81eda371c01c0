/*
 * Passes a KeyRepeatEvent's key code to its RepeatListener and returns whether the listener
 * handled the repeat.
 */
package unnamed;

public class RepeatHandler implements EventHandler {

    private RepeatListener target;

    public RepeatHandler(RepeatListener obj) {
        target = obj;
    }

    public final boolean handleEvent(UiEvent event) {
        return target.keyRepeated(((KeyRepeatEvent) event).keyCode);
    }
}
