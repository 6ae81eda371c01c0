/*
 * Shows a user agreement and reports the choice. start checks whether the given version was
 * already accepted; if it was, it calls the CanvasStarter listener at once; if not, it puts a
 * GameApp showing this screen on the display. Input that the inherited FocusContainer routing
 * leaves unhandled arrives wrapped in dispatchEvent. There, soft keys or taps on the agree and
 * disagree areas either save acceptance and notify the listener, or end the MIDlet.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * User Agreement screen.
 */
public final class AgreementScreen extends FocusContainer implements EventDispatcher {
    private MIDlet midlet;
    private AgreementListener listener;
    private int[] acceptKeys;
    private int[] quitKeys;
    private int[] ignoredKeys;
    /**
     * Filled on first use by dispatchEvent, so the Class.forName lookup runs only once;
     * pointerEventClass below is cached the same way.
     */
    private static Class keyEventHandlerClass;
    private static Class pointerEventClass;

    private AgreementScreen(MIDlet m, AgreementListener listener) {
        this.listener = listener;
        this.midlet = m;
        // Hit areas are passed to Util.isInside for pointer presses; the fields refer to the
        // arrays held by Colors rather than to copies of them.
        this.acceptKeys = Colors.boundsB;
        this.ignoredKeys = new int[4];
        this.quitKeys = Colors.boundsA;

        // FocusContainer paints children in the order they are added, so the background goes first
        // and the buttons and bar are drawn over it.
        addItem(new ImageBox(ImageLoader.load("/res/agreementback.png"), 0, 0));
        addItem(new ImageBox(ImageLoader.load("/res/agree.png"), 5, 290));
        addItem(new ImageBox(ImageLoader.load("/res/disagree.png"), 170, 290));

        addItem(new LyricPanel(this, ImageLoader.load("/res/agreementbar.png"), 9, 220, 240));
        addHandler(new EventForwarder(this));
    }

    public final boolean dispatchEvent(UiEvent event) {
        // The cast assumes that only wrapped events arrive here, such as those
        // FocusContainer.forwardEvent builds for input that no child handled.
        EventWrapper wrapped = (EventWrapper)event;
        Class eventClass = wrapped.source.getType();
        Class keyEventClass = AgreementScreen.keyEventHandlerClass;
        if (keyEventClass == null) {
            try {
                keyEventClass = Class.forName("unnamed.KeyHandler");
            } catch (ClassNotFoundException cnfe) {
                throw new NoClassDefFoundError(cnfe.getMessage());
            }
            AgreementScreen.keyEventHandlerClass = keyEventClass;
        }
        // Key events are told apart by the handler class their getType returns, the same test
        // FocusContainer.handleNavigation uses for key presses.
        if (eventClass.equals(keyEventClass)) {
            KeyPress ke = (KeyPress)wrapped.source;
            if (ke.keyCode == -6) {     //keyCode for accept
                return accept();
            } else if (ke.keyCode == -7) {        //keyCode for quit
                return quit();
            } else if (ke.keyCode == -5) {        //keyCode for a generic middle key
                // Consumed without action, so this key gets no further handling.
                return true;
            }
        }

        Class ptreClass = wrapped.source.getType();
        Class pE = AgreementScreen.pointerEventClass;
        if (pE == null) {
            try {
                pE = Class.forName("unnamed.PointerHandler");
            } catch (ClassNotFoundException cnfe) {
                throw new NoClassDefFoundError(cnfe.getMessage());
            }
            AgreementScreen.pointerEventClass = pE;
        }

        // A pointer press arrives as the Coord built by FocusContainer.pointerPressed; its
        // position is tested against the accept areas first, then quit, then ignored.
        if (ptreClass.equals(pE)) {
            Coord coord = (Coord) wrapped.source;
            if (matchesKeys(coord, acceptKeys)) {
                return accept();
            } else if (matchesKeys(coord, quitKeys)) {
                return quit();
            } else if (matchesKeys(coord, ignoredKeys)) {
                return true;
            }
        }
        // False tells the caller the event was not consumed here.
        return false;
    }


    private static boolean matchesKeys(Coord coord, int[] keys) {
        return Util.isInside(coord.x, coord.y, keys);
    }

    private boolean quit() {
        try {
            // Any exception from notifyDestroyed is swallowed, so the event still counts as
            // handled.
            midlet.notifyDestroyed();
        } catch (Exception e) {
        }
        return true;
    }

    private boolean accept() {
        // Acceptance is saved before the listener is notified.
        Util.saveAgreed();
        if (listener != null) {
            listener.onAgreed();
        }
        return true;
    }

    /**
     * Show agreement if necessary.
     *
     * @param version Version of the user agreement
     * @param midlet  A MIDlet
     * @param canvas  The canvas handed to the agreement listener
     */
    public static void start(String version, MIDlet midlet, Canvas canvas) {
        boolean cursor = Util.hasAgreed(version);
        boolean x = cursor ? false : true;

        if (x) {
            GameApp gm = new GameApp();
            // Both branches build the same CanvasStarter listener: here it runs only when the user
            // accepts, and in the other branch it runs at once.
            AgreementListener screen = createListener(midlet, canvas);
            gm.show(new AgreementScreen(midlet, screen));
            Display.getDisplay(midlet).setCurrent(gm);
        } else {
            AgreementListener screen = createListener(midlet, canvas);
            screen.onAgreed();
        }
    }

    private static AgreementListener createListener(MIDlet midlet, Canvas canvas) {
        return new CanvasStarter(midlet, canvas);
    }
}
