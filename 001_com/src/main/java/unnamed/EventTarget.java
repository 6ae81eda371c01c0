package unnamed;

/**
 * The handler chain of a component: its event handlers and its focus.
 */
public interface EventTarget extends EventHandler {
	/**
	 * Gives or takes the focus, and tells the handlers.
	 * @return Whether the focus was given or taken.
	 */
	boolean tryFocus(boolean focus);

	/**
	 * Adds an event handler.
	 */
	void addHandler(EventHandler handler);

	/**
	 * @return Whether the component has the focus.
	 */
	boolean hasFocus();

	/**
	 * @return Whether the component can take the focus.
	 */
	boolean isFocusable();

	/**
	 * Sets whether the component can take the focus.
	 */
	void setFocusable(boolean focusable);
}
