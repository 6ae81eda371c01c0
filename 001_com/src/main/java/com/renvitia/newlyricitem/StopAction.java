/*
 * Resets the owning screen's player.
 */
package com.renvitia.newlyricitem;

import unnamed.Action;

final class StopAction implements Action {
	private PlayerScreen screen;
	
	StopAction(PlayerScreen screen) {
		this.screen = screen;
	}
	
	public final void perform() {
		screen.resetPlayer();
	}
}
