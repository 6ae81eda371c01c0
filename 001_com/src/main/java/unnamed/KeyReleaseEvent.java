/*
 * Carries a released key's code, and its type routes it to ReleaseHandler, which passes the code
 * to keyReleased.
 */
package unnamed;

/**
 * A key was released.
 */
public final class KeyReleaseEvent implements UiEvent {

    public int keyCode;

    public KeyReleaseEvent(int keyCode) {
        this.keyCode = keyCode;
    }

    public final Class getType() {
        return ReleaseHandler.class;
    }
}
