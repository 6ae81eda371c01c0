package com.renvitia.newlyricitem;

import unnamed.MenuAction;

final class SaveAction implements MenuAction {
	
	private PlayerScreen screen;
	
	SaveAction(PlayerScreen screen) {
		this.screen = screen;
	}
	
	public final void perform() {
		PlayerScreen.save(screen);
		screen.requestFocus(PlayerScreen.getView(screen).getFocusItem());
	}
}
