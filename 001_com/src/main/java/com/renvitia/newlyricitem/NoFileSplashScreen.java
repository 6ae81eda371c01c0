/*
 * A component that draws a fixed splash image from the resources at x 0, y 50. Any key press runs
 * the callback action it was built with.
 */
package com.renvitia.newlyricitem;

import javax.microedition.lcdui.Image;

import unnamed.Action;
import unnamed.Component;
import unnamed.KeyHandler;
import unnamed.KeyListener;
import unnamed.Painter;
import unnamed.ImageLoader;

public final class NoFileSplashScreen extends Component implements KeyListener {
	private Image splashImage;
	private int posY;
	private Action callback;
	private Component selectionHandler;
	private int posX;

	public NoFileSplashScreen(final int posX, final int posY, final Action callback) {
		this.addHandler(new KeyHandler(this));
		this.callback = callback;
		this.posX = 0;
		this.posY = 50;
		this.setEnabled(false);
		this.splashImage = ImageLoader.load("/res/splash/nofile.png");
	}

	@Override
	public final void paint(final Painter painter) {
		painter.drawImage(this.splashImage, this.posX, this.posY, 0);
	}

	/**
	 * The component is only stored here, and getHandler is the only thing that reads it back.
	 */
	public final void setHandler(final Component selectionHandler) {
		this.selectionHandler = selectionHandler;
	}

	public final Component getHandler() {
		return this.selectionHandler;
	}

	@Override
	public final boolean keyPressed(final int n) {
		// Every key code runs the callback, and the method returns true for all of them.
		this.callback.perform();
		return true;
	}
}
