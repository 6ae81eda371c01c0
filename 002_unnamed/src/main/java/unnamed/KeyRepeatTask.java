/*
 * Timer task that, under the shared AppState lock, passes a repeated key code to the owner's
 * screen while that screen is running, then flushes the app context in every case.
 */
package unnamed;

import java.util.TimerTask;

final class KeyRepeatTask extends TimerTask {
	private final GameCanvas owner;
	private int keyCode;
	
	public KeyRepeatTask(final GameCanvas owner, final int keyCode) {
		this.owner = owner;
		this.keyCode = keyCode;
	}

	public int getKeyCode() {
		return keyCode;
	}

	public void run() {
		synchronized (AppState.stateLock) {
			if (GameCanvas.getScreen(owner).isRunning()) {
				try {
					GameCanvas.getScreen(owner).onKeyRepeated(keyCode);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			AppContext.getInstance().flush();
		}
	}
}
