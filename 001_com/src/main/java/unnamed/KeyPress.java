/*
 * Carries a pressed key's code, and its type routes it to KeyHandler.
 */
package unnamed;

/**
 * A key was pressed.
 */
public final class KeyPress implements UiEvent {

    public int keyCode;

    public KeyPress(int keyCode) {
        this.keyCode = keyCode;
    }

    public final Class getType() {
        return KeyHandler.class;
    }
}
