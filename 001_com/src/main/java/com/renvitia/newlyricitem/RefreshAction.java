package com.renvitia.newlyricitem;

import unnamed.MenuAction;

final class RefreshAction implements MenuAction {

	private PlayerScreen screen;
	
	RefreshAction(PlayerScreen screen) {
		this.screen = screen;
	}

	public final void perform() {
		screen.pausePlayback();
	}
}
