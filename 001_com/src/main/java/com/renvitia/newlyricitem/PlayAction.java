/*
 * Passes the playlist's highlighted entry, as returned by getItems, to playSource.
 */
package com.renvitia.newlyricitem;

import unnamed.Action;

final class PlayAction implements Action {
    private PlayerScreen owner;

    PlayAction(PlayerScreen screen) {
        owner = screen;
    }

    public final void perform() {
        owner.playSource(PlayerScreen.getPlaylist(owner).getItems());
    }
}
