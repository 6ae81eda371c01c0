/*
 * A TimerTask that, each time it runs, calls DeviceControl.setLights(0, 65) to set the device
 * lights.
 */
package com.renvitia.newlyricitem;

import com.nokia.mid.ui.DeviceControl;

import java.util.TimerTask;

final class BacklightTask extends TimerTask {
	BacklightTask(final MidletEX midletEX) {
	}

	@Override
	public final void run() {
		DeviceControl.setLights(0, 65);
	}
}
