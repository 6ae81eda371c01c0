package com.renvitia.newlyricitem;

import unnamed.Action;

final class OnUpdateAction implements Action {
	private PlayerScreen screen;
	
	OnUpdateAction(PlayerScreen screen) {
		this.screen = screen;
	}
	
	public final void perform() {
		if (PlayerScreen.getPlayer(screen) != null) {
			screen.pausePlayback();
		}
	}
}
