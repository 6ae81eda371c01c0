/*
 * Stops and rewinds current playback through resetPlayer, then shows a new main screen built with
 * this player screen as its second argument.
 */
package com.renvitia.newlyricitem;

import unnamed.Action;

final class OpenListAction implements Action {
    private PlayerScreen owner;

    OpenListAction(PlayerScreen screen) {
        owner = screen;
    }

    public final void perform() {
        owner.resetPlayer();
        MainScreen mainscreen = new MainScreen(owner.display, owner);
        owner.display.show(mainscreen);
    }

}
