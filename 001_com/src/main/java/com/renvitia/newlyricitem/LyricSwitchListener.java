/*
 * Turns the player screen's lyric view on when the lyric toggle reports 1, and off for any other
 * value.
 */
package com.renvitia.newlyricitem;

final class LyricSwitchListener implements ValueListener {
    private PlayerScreen owner;

    LyricSwitchListener(PlayerScreen screen) {
        owner = screen;
    }

    public final void onValueChanged(int value) {
        // 歌词按钮的值为1时启用歌词
        PlayerScreen.getLyricView(owner).setLoaded(value == 1);
    }
}
