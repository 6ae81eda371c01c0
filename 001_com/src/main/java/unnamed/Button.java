package unnamed;

public abstract class Button extends PlacedItem implements PointerListener {

    public final boolean pointerPressed(int x, int y) {
		Button button = this;
        if (x >= button.left && x <= button.left + button.width
            && y >= button.top && y <= button.top + button.height) {

            if (isShowing()) {
                dispatchEvent(new PressEvent());
            }
            return true;
        }
        return false;
    }

    protected int width;
	
    protected int height;

    public Button() {
        setEventHandler(new n(this));
    }
}
