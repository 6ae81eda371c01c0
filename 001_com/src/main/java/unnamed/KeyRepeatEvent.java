/*
 * Carries a held key's code, and its type routes it to RepeatHandler, which passes the code to
 * keyRepeated.
 */
package unnamed;

/**
 * A key is held down.
 */
public final class KeyRepeatEvent implements UiEvent {

    public int keyCode;

    public KeyRepeatEvent(int keyCode) {
        this.keyCode = keyCode;
    }

    public final Class getType() {
        return RepeatHandler.class;
    }
}
