package unnamed;

public abstract class Component {

    private boolean enabled;
    protected HandlerChain handler;

    public final void setEnabled(boolean flag) {
        enabled = flag;
    }

    public final boolean isEnabled() {
        return enabled;
    }
	
	public final void setEventHandler(EventHandler eventHandler) {
		handler.addHandler(eventHandler);
	}
	
	public final boolean isShowing() {
		return handler.isShowing();
	}

    public final boolean dispatchEvent(UiEvent event) {
        return handler.dispatch(event);
    }

    public final boolean tryFocus(boolean flag) {
        return handler.tryFocus(flag);
    }

    public final void setSelected(boolean flag) {
        handler.setSelected(flag);
    }

	public final boolean isFocused() {
		return handler.isFocused();
	}

    public abstract void paint(Painter g);

    public Component() {
        enabled = true;
    }
}
