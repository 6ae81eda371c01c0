/*
 * Casts each event to a KeyPress and returns the listener's keyPressed result for its key code.
 */
package unnamed;

public class KeyHandler implements EventHandler {

    private KeyListener target;

    public KeyHandler(KeyListener obj) {
        target = obj;
    }

    public final boolean handleEvent(UiEvent event) {
        return target.keyPressed(((KeyPress) event).keyCode);
    }
}
