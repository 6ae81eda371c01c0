/*
 * Event that carries whether the focus was gained or lost, taken by FocusHandler handlers.
 */
package unnamed;

public final class FocusEvent implements UiEvent {
	
	public boolean value;
	
    public final Class getType() {
        return FocusHandler.class;
    }

    public FocusEvent(boolean b) {
    	value = b;
    }
}
