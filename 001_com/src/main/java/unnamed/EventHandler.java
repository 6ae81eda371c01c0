package unnamed;

/**
 * Added to components through addHandler.
 */
public interface EventHandler {
	/**
	 * Get an event to handle.
	 * @param event An event to handle.
	 * @return Whether or not the event was handled.
	 */
	boolean handleEvent(UiEvent event);
}
