package com.renvitia.newlyricitem;

import javax.microedition.lcdui.Image;

final class ReturnButton extends ImageButton {
    ReturnButton(MoreScreen screen, Image icon, String label, int yPos, BaseScreen owner) {
        super(screen, icon, label, 160, owner);
    }

    public final void perform() {
        AppData.resumeMidlet();
    }
}
