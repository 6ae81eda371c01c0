package com.renvitia.newlyricitem;

import unnamed.MenuAction;
import unnamed.RefreshEvent;

final class NextSkinAction implements MenuAction {

	private PlayerScreen screen;
	
	NextSkinAction(PlayerScreen screen) {
		this.screen = screen;
	}

	public final void perform() {
		AppData.setSkinIndex(AppData.getSkinIndex() + 1);
		if (AppData.getSkinIndex() > 3) {
			AppData.setSkinIndex(0);
		}
		screen.dispatchEvent(new RefreshEvent(null));
	}
}
