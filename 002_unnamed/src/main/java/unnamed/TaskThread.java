package unnamed;

public class TaskThread extends Thread implements TaskHandler {
	boolean stopped = false;
	TaskBody task;
	public synchronized void wakeUp(TaskBody task) {
		notifyAll();
	}
	public synchronized void waitForTask(TaskBody task) {
		try {
			wait();
		} catch (InterruptedException ex) {
		}
	}
	public void setTask(TaskBody task) {
		this.task = task;
	}
	public void halt() {
		wakeUp(null);
		stopped = true;
	}
	public void run() {
		try {
			while (!stopped) {
				task.runOnce();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
