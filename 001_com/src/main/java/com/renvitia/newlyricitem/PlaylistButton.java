package com.renvitia.newlyricitem;

import javax.microedition.lcdui.Image;

import unnamed.GameApp;

final class PlaylistButton extends ImageButton {
    private final GameApp app;

    PlaylistButton(MoreScreen screen, Image icon, String label, int yPos, BaseScreen owner, GameApp app) {
        super(screen, icon, label, 60, owner);
        this.app = app;
    }

    public final void perform() {
        app.show(new HelpScreen2(app, owner));
    }
}
