/*
 * Holds focusable children navigated with key codes -3 and -4. While the bar has focus, a skin
 * image at (0, 250) is drawn behind the children. On a change event the image is reloaded, so it
 * follows the current skin index.
 */
package com.renvitia.newlyricitem;

import unnamed.FocusContainer;
import unnamed.Painter;

public final class ControlBar extends FocusContainer {
	
	private unnamed.ImageBox skinImage;

	public ControlBar() {
		prevKeys = new int[]{-3};
		nextKeys = new int[]{-4};
		skinImage = new unnamed.ImageBox(0, 250);
		loadSkinImage();
	}

	public final void paint(Painter g) {
		if (hasFocus()) {
			skinImage.paint(g);
		}
		super.paint(g);
	}

	public final void onChange(Object source) {
		loadSkinImage();
		super.onChange(source);
	}

	private void loadSkinImage() {
		skinImage.setImage(AppData.loadImage("/skin/skinch4.png"));
	}
}
