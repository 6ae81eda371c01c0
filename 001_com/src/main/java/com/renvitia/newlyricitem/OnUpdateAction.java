package com.renvitia.newlyricitem;

import unnamed.MenuAction;

final class OnUpdateAction implements MenuAction {
	private PlayerScreen screen;
	
	OnUpdateAction(PlayerScreen screen) {
		this.screen = screen;
	}
	
	public final void perform() {
		if (PlayerScreen.getSelection(screen) != null) {
			screen.pausePlayback();
		}
	}
}
