/*
 * Plays whichever item the callback receives on the owning screen.
 */
package com.renvitia.newlyricitem;

import unnamed.ItemCallback;

final class ItemAction implements ItemCallback {

	private PlayerScreen screen;
	
	ItemAction(PlayerScreen screen) {
		this.screen = screen;
	}

	public final void invoke(Object item) {
		screen.playSource(item);
	}
}
