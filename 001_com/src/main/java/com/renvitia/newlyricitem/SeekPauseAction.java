/*
 * Pauses playback, but only while the screen has a player, so it does nothing before any source is
 * loaded.
 */
package com.renvitia.newlyricitem;

import unnamed.Action;

final class SeekPauseAction implements Action {
	private PlayerScreen screen;
	
	SeekPauseAction(PlayerScreen screen) {
		this.screen = screen;
	}
	
	public final void perform() {
		if (PlayerScreen.getPlayer(screen) != null) {
			screen.pausePlayback();
		}
	}
}
