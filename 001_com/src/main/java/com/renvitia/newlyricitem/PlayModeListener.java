package com.renvitia.newlyricitem;

final class PlayModeListener implements ValueListener {
    private PlayerScreen owner;

    PlayModeListener(PlayerScreen screen) {
        owner = screen;
    }

    public final void onValueChanged(int value) {
        // 歌词按钮的值为1时启用歌词
        PlayerScreen.getLyricView(owner).setLoaded(value == 1);
    }
}
