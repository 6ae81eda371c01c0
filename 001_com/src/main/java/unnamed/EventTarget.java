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
	void setListener(EventHandler listener);

	/**
	 * @return Whether the component has the focus.
	 */
	boolean hasItems();

	/**
	 * @return Whether the component can take the focus.
	 */
	boolean isFocused();

	/**
	 * Sets whether the component can take the focus.
	 */
	void setSelected(boolean selected);
}
