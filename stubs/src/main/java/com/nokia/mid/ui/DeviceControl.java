/*
 * Stand-in for Nokia's com.nokia.mid.ui.DeviceControl (Nokia UI API), which no
 * registry serves. The emulated phone has no backlight: setLights keeps the
 * level last asked for, as the light of a Nokia phone would show it.
 */
package com.nokia.mid.ui;

public class DeviceControl {

    public static volatile int lightLevel = -1;

    public static void setLights(int num, int level) {
        lightLevel = level;
    }
}
