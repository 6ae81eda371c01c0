package unnamed;

/**
 * A tap inside the inclusive x, y, width, height box is always consumed, but fires a PressEvent
 * only while the button has focus. Key code -5 fires a PressEvent regardless of focus and returns
 * that event's result. The constructor registers only a PointerHandler.
 */
public abstract class Button extends Widget implements PointerListener, KeyListener {

    public final boolean pointerPressed(int x, int y) {
		Button button = this;
        if (x >= button.x && x <= button.x + button.width
            && y >= button.y && y <= button.y + button.height) {

            if (hasFocus()) {
                processEvent(new PressEvent());
            }
            return true;
        }
        return false;
    }

    public final boolean keyPressed(int keyCode) {
        if (keyCode == -5) {
            return processEvent(new PressEvent());
        }
        return false;
    }

    protected int width;
	
    protected int height;

    public Button() {
        addHandler(new PointerHandler(this));
    }
}
