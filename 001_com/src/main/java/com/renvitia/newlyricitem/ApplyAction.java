/*
 * When a player exists, seeks to the seek bar's position and restarts playback of the current
 * source.
 */
package com.renvitia.newlyricitem;

import unnamed.Action;

final class ApplyAction implements Action {
	private PlayerScreen screen;
	
	ApplyAction(PlayerScreen screen) {
		this.screen = screen;
	}
	
	public final void perform() {
		if (PlayerScreen.getPlayer(screen) != null) {
			PlayerScreen.setMediaTime(screen, PlayerScreen.getSeekBar(screen).getPosition());
			screen.playSource(PlayerScreen.getCurrentSource(screen));
		}
	}
}
