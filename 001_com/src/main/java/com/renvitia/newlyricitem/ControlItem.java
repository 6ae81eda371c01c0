/*
 * An image-only widget that, when pressed, moves the splash screen on to the main screen;
 * PressHandler routes press events to perform.
 */
package com.renvitia.newlyricitem;

import javax.microedition.lcdui.Image;

import unnamed.Action;
import unnamed.Painter;
import unnamed.PressHandler;
import unnamed.Widget;

final class ControlItem extends Widget implements Action {
    // 按钮上的图标
    private Image image;
    // 所属界面
    private SplashScreen owner;

    public ControlItem(SplashScreen screen, Image image) {
        owner = screen;
        this.image = image;
        addHandler(new PressHandler(this));
    }

    public final void paint(Painter g) {
        g.drawImage(image, x, y, 0);
    }

    public final void perform() {
        // DelayedStart calls the same static entry, so both a press and the timed start can
        // trigger this switch.
        SplashScreen.pushMainScreen(owner);
    }
}
