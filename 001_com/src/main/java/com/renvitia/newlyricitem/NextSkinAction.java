/*
 * Cycles the skin index through 0..3. It persists the index through saveLyricNames, since the
 * index is stored with the names, then sends a ChangeEvent so widgets reload their skin images.
 */
package com.renvitia.newlyricitem;

import unnamed.Action;
import unnamed.ChangeEvent;

final class NextSkinAction implements Action {

	private PlayerScreen screen;
	
	NextSkinAction(PlayerScreen screen) {
		this.screen = screen;
	}

	public final void perform() {
		AppData.setSkinIndex(AppData.getSkinIndex() + 1);
		if (AppData.getSkinIndex() > 3) {
			AppData.setSkinIndex(0);
		}
		AppData.saveLyricNames(screen.getPlaylistItems());
		screen.processEvent(new ChangeEvent(null));
	}
}
