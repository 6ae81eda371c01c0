/*
 * Base for focusable text buttons on the more screen. Each button centres its image horizontally
 * on a 240-pixel screen at the given height and takes its size from the image. Both presses and
 * key events are routed to the subclass's perform.
 */
package com.renvitia.newlyricitem;

import javax.microedition.lcdui.Image;

import unnamed.Action;
import unnamed.Button;
import unnamed.KeyHandler;
import unnamed.Painter;
import unnamed.PressHandler;

abstract class ImageButton extends Button implements Action {
    private Image image;
    private String text;

    // 所属界面
    protected BaseScreen owner;

    public ImageButton(MoreScreen screen, Image image, String label, int yPos, BaseScreen owner) {
        this.image = image;
        this.text = label;
        x = AppData.centerX(image, 240);
        y = yPos;
        width = image.getWidth();
        height = image.getHeight();
        this.owner = owner;
        addHandler(new PressHandler(this));
        addHandler(new KeyHandler(this));
    }

    public final void paint(Painter painter) {
        painter.setColor(0xFFFFFF);
        // The image serves as a highlight and is drawn only while the button has focus. The white
        // label is drawn on every paint, centred, 2 pixels below the top.
        if (hasFocus())
            painter.drawImage(this.image, x, y, 0);
        painter.drawString(text, AppData.centerText(text, Styles.defaultFont, 240), y + 2,
                0);
    }

    public abstract void perform();
}
