package unnamed;

/**
 * FocusContainer implements this by sending every item a ChangeEvent.
 */
public interface Listener {
	/**
	 * Informs the listener of a change.
	 * @param sender The object that notifies us.
	 */
	void onChange(Object sender);
}
