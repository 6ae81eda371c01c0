package com.renvitia.newlyricitem;

import unnamed.MenuAction;

final class ApplyAction implements MenuAction {
	private PlayerScreen screen;
	
	ApplyAction(PlayerScreen screen) {
		this.screen = screen;
	}
	
	public final void perform() {
		if (PlayerScreen.getSelection(screen) != null) {
			PlayerScreen.setCurrentItem(screen, PlayerScreen.getFileList(screen).getSelectedItem());
			screen.openItem(PlayerScreen.getCurrentItem(screen));
		}
	}
}
