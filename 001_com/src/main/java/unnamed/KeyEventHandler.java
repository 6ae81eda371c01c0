package unnamed;

public class KeyEventHandler implements EventHandler {

    private KeyReceiver target;
	static Class cachedClass;

    public KeyEventHandler(KeyReceiver obj) {
        target = obj;
    }

    public final boolean handleEvent(UiEvent event) {
        return target.keyPressed(((KeyPress) event).keyCode);
    }
}
