/*
 * A non-focusable widget that draws one image at a fixed position. It reloads the image from the
 * same resource path whenever ChangeHandler delivers a change notification.
 */
package com.renvitia.newlyricitem;

import unnamed.ChangeHandler;
import unnamed.Listener;
import unnamed.ImageBox;
import unnamed.Painter;
import unnamed.Widget;

/**
 * 收到变更通知时重新加载的图像
 */
public final class SkinImageItem extends Widget implements Listener {
    private String path;
    private ImageBox view;

    public SkinImageItem(String path, int left, int top) {
        view = new ImageBox(left, top);
        this.path = path;
        reloadImage();
        setFocusable(false);
        addHandler(new ChangeHandler(this));
    }

    /**
     * The path is kept rather than the image, so every reload reads the path again through
     * AppData.
     */
    private void reloadImage() {
        view.setImage(AppData.loadImage(path));
    }

    public final void onChange(Object value) {
        reloadImage();
    }

    public final void paint(Painter painter) {
        view.paint(painter);
    }
}
