/*
 * Pauses playback on the owning screen unconditionally.
 */
package com.renvitia.newlyricitem;

import unnamed.Action;

final class PauseAction implements Action {

	private PlayerScreen screen;
	
	PauseAction(PlayerScreen screen) {
		this.screen = screen;
	}

	public final void perform() {
		screen.pausePlayback();
	}
}
