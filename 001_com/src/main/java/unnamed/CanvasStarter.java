package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Shows the program's canvas once the user agreement is accepted.
 */
final class CanvasStarter implements AgreementListener {

    private MIDlet midlet;
    private Canvas canvas;

    CanvasStarter(MIDlet midlet, Canvas canvas) {
        this.midlet = midlet;
        this.canvas = canvas;
    }

    public final void onAgreed() {
        Display.getDisplay(midlet).setCurrent(canvas);
    }
}
