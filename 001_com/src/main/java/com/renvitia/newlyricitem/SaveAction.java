package com.renvitia.newlyricitem;

import unnamed.Action;

final class SaveAction implements Action {
	
	private PlayerScreen screen;
	
	SaveAction(PlayerScreen screen) {
		this.screen = screen;
	}
	
	public final void perform() {
		PlayerScreen.showPlayControlsOf(screen);
		screen.requestFocus(PlayerScreen.getNoFileSplash(screen).getHandler());
	}
}
