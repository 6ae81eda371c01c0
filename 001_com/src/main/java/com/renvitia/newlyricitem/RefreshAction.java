package com.renvitia.newlyricitem;

import unnamed.Action;

final class RefreshAction implements Action {

	private PlayerScreen screen;
	
	RefreshAction(PlayerScreen screen) {
		this.screen = screen;
	}

	public final void perform() {
		screen.pausePlayback();
	}
}
