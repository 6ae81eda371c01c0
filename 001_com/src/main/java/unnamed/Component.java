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
		handler.setListener(eventHandler);
	}
	
	public final boolean isShowing() {
		return handler.hasItems();
	}

    public final boolean processEvent(UiEvent event) {
        return handler.handleEvent(event);
    }

    public final boolean setFocused(boolean flag) {
        return handler.tryFocus(flag);
    }

    public final void setFocusable(boolean flag) {
        handler.setSelected(flag);
    }

	public final boolean isFocused() {
		return handler.isFocused();
	}

    public abstract void paint(Painter g);

    public Component() {
        enabled = true;
        handler = new HandlerList();
    }
}
