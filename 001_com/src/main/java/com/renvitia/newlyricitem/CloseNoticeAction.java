/*
 * Restores the play controls, then moves focus to the handler of the no-file splash.
 */
package com.renvitia.newlyricitem;

import unnamed.Action;

final class CloseNoticeAction implements Action {
	
	private PlayerScreen screen;
	
	CloseNoticeAction(PlayerScreen screen) {
		this.screen = screen;
	}
	
	public final void perform() {
		PlayerScreen.showPlayControlsOf(screen);
		screen.requestFocus(PlayerScreen.getNoFileSplash(screen).getHandler());
	}
}
