/*
 * Callback for an integer value change, implemented by LyricSwitchListener for the lyric toggle.
 */
package com.renvitia.newlyricitem;

public interface ValueListener {
    void onValueChanged(int value);
}
