package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas that shows one screen at a time: it paints the
 * screen and hands it the keys and the pointer as events.
 */
public final class GameApp extends Canvas {

    private Component screen;

    public GameApp() {
        setFullScreenMode(true);
    }

    /**
     * Shows a screen; the focus moves to it from the one shown before.
     */
    public final void show(Component next) {
        if (screen != null) {
            screen.setFocused(false);
        }
        screen = next;
        next.setFocused(true);
        repaint();
    }

    protected final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (screen != null) {
            screen.paint(new Painter(g));
        }
    }

    protected final void keyPressed(int keyCode) {
        post(new KeyPress(keyCode));
    }

    protected final void keyReleased(int keyCode) {
        post(new KeyReleaseEvent(keyCode));
    }

    protected final void keyRepeated(int keyCode) {
        post(new KeyRepeatEvent(keyCode));
    }

    protected final void pointerPressed(int x, int y) {
        post(new Coord(x, y));
    }

    protected final void pointerReleased(int x, int y) {
        post(new PointerReleaseEvent(x, y));
    }

    protected final void pointerDragged(int x, int y) {
        post(new PointerDragEvent(x, y));
    }

    private void post(UiEvent event) {
        if (screen != null) {
            screen.processEvent(event);
        }
        repaint();
    }
}
