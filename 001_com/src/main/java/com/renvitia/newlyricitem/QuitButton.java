/*
 * An image button whose action quits the MIDlet through AppData.quitMidlet.
 */
package com.renvitia.newlyricitem;

import javax.microedition.lcdui.Image;

final class QuitButton extends ImageButton {
    QuitButton(MoreScreen screen, Image icon, String label, int yPos, BaseScreen owner) {
        super(screen, icon, label, yPos, owner);
    }

    public final void perform() {
        AppData.quitMidlet();
    }
}
