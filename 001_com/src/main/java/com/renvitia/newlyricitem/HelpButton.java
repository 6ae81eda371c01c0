/*
 * An image button whose action shows a new HelpScreen on the app, passing along the button's owner
 * screen.
 */
package com.renvitia.newlyricitem;

import javax.microedition.lcdui.Image;

import unnamed.GameApp;

final class HelpButton extends ImageButton {
    private final GameApp app;

    HelpButton(MoreScreen screen, Image icon, String label, int yPos, BaseScreen owner, GameApp app) {
        super(screen, icon, label, yPos, owner);
        this.app = app;
    }

    public final void perform() {
        app.show(new HelpScreen(app, owner));
    }
}
