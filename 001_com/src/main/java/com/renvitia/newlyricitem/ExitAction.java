package com.renvitia.newlyricitem;

import unnamed.MenuAction;

final class ExitAction implements MenuAction {
	private PlayerScreen screen;
	
	ExitAction(PlayerScreen screen) {
		this.screen = screen;
	}
	
	public final void perform() {
		screen.exit();
	}
}
