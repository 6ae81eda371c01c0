package com.renvitia.newlyricitem;

import unnamed.Action;

final class PlayAction implements Action {
    private PlayerScreen owner;

    PlayAction(PlayerScreen screen) {
        owner = screen;
    }

    public final void execute() {
        owner.playSource(PlayerScreen.getPlaylist(owner).getItems());
    }
}
