package com.renvitia.newlyricitem;

import unnamed.Action;

final class ExitAction implements Action {
	private PlayerScreen screen;
	
	ExitAction(PlayerScreen screen) {
		this.screen = screen;
	}
	
	public final void perform() {
		screen.resetPlayer();
	}
}
