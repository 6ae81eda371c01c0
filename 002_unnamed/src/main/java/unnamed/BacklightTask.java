/*
 * Timer task that sets device light 0 to level 100 each time it runs.
 */
package unnamed;

import com.nokia.mid.ui.DeviceControl;

import java.util.TimerTask;

class BacklightTask extends TimerTask {
	private final ScreenNavigator target;

	BacklightTask(ScreenNavigator target) {
		this.target = target;
	}

	public void run() {
		DeviceControl.setLights(0, 100);
	}
}
