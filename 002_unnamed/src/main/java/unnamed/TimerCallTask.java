package unnamed;

import java.util.TimerTask;

final class TimerCallTask extends TimerTask {
	private final GameCanvas owner;
	private int slot;
	
	public TimerCallTask(final GameCanvas owner, final int slot) {
		this.owner = owner;
		this.slot = slot;
	}

	public int getSlot() {
		return slot;
	}

	public void run() {
		synchronized (AppState.stateLock) {
			if (GameCanvas.getScreen(owner).isRunning()) {
				try {
					GameCanvas.getScreen(owner).onKeyRepeated(slot);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			AppContext.getInstance().flush();
		}
	}
}
