/*
 * A single worker thread that keeps calling runTask on its current task and sleeps while there is
 * none; woken records a wakeUp so that one made before the wait is not lost.
 */
package unnamed;

public class TaskThread extends Thread implements TaskHandler {
	boolean stopped = false;
	TaskBody task;
	private boolean woken = false;
	public synchronized void wakeUp(TaskBody task) {
		woken = true;
		notifyAll();
	}
	public synchronized void waitForTask(TaskBody task) {
		try {
			if (!woken) wait();
		} catch (InterruptedException ex) {
		}
		woken = false;
	}
	public synchronized void addTask(TaskBody task) {
		this.task = task;
		wakeUp(task);
	}
	public void removeTask(TaskBody task) {
		waitForTask(task);
	}
	public void setTask(TaskBody task) {
		this.task = task;
	}
	public void halt() {
		stopped = true;
		wakeUp(null);
	}
	public void run() {
		try {
			while (!stopped) {
				// The loop never clears task, so a task that is set runs again on each pass until
				// it is replaced or the thread is halted.
				if (task == null) waitForTask(null); else task.runTask();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
