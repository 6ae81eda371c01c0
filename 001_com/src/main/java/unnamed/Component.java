/*
 * Holds an enabled flag, which starts true, and an EventTarget. Every event, focus and focusable
 * call is forwarded to that target. The target is a fresh HandlerList unless a subclass
 * constructor swaps it, as BaseScreen does, which works because this constructor runs first.
 */
package unnamed;

public abstract class Component {

    private boolean enabled;
    protected EventTarget handler;

    public final void setEnabled(boolean flag) {
        enabled = flag;
    }

    public final boolean isEnabled() {
        return enabled;
    }
	
	public final void addHandler(EventHandler eventHandler) {
		handler.addHandler(eventHandler);
	}
	
	public final boolean hasFocus() {
		return handler.hasFocus();
	}

    public final boolean processEvent(UiEvent event) {
        return handler.handleEvent(event);
    }

    public final boolean setFocused(boolean flag) {
        return handler.tryFocus(flag);
    }

    public final void setFocusable(boolean flag) {
        handler.setFocusable(flag);
    }

	public final boolean isFocusable() {
		return handler.isFocusable();
	}

    public abstract void paint(Painter g);

    public Component() {
        enabled = true;
        handler = new HandlerList();
    }
}
