package com.renvitia.newlyricitem;

import unnamed.Action;

final class OpenListAction implements Action {
    private PlayerScreen owner;
    private final PlayerScreen preloadPlayerScreen;

    OpenListAction(PlayerScreen screen, PlayerScreen screen1) {
        owner = screen;
        preloadPlayerScreen = screen1;
    }

    public final void perform() {
        owner.resetPlayer();
        MainScreen mainscreen = new MainScreen(owner.display, preloadPlayerScreen);
        owner.display.show(mainscreen);
    }

}
