package unnamed;

public class FocusHandler implements EventHandler {

    private FocusListener target;
	static Class cachedClass;

    public FocusHandler(FocusListener obj) {
        target = obj;
    }

    public final boolean handleEvent(UiEvent event) {
        target.setActive(((BoolRef) event).value);
        return true;
    }
}
