package unnamed;

public final class NullHandler implements EventTarget {
	public static final NullHandler INSTANCE = new NullHandler();

	private NullHandler() {}

	public final boolean handleEvent(UiEvent event) {
		return false;
	}

	public final boolean tryFocus(boolean focusOnBack) {
		return false;
	}

	public final void setListener(EventHandler listener) {}

	public final boolean hasItems() {
		return false;
	}

	public final boolean isFocused() {
		return false;
	}

	public final void setSelected(boolean selected) {}
}
