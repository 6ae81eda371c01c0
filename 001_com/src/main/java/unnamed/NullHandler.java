/*
 * A shared no-op target: every query returns false, and addHandler and setFocusable ignore their
 * arguments.
 */
package unnamed;

public final class NullHandler implements EventTarget {
	public static final NullHandler INSTANCE = new NullHandler();

	private NullHandler() {}

	public final boolean handleEvent(UiEvent event) {
		return false;
	}

	public final boolean tryFocus(boolean focus) {
		return false;
	}

	public final void addHandler(EventHandler handler) {}

	public final boolean hasFocus() {
		return false;
	}

	public final boolean isFocusable() {
		return false;
	}

	public final void setFocusable(boolean focusable) {}
}
