/*
 * Keeps at most one pending Task and runs it through a TaskHandler: setTask stores the task under
 * lock and registers with the handler, and runTask takes it and clears it before running it once,
 * or deregisters if none is pending.
 */
package unnamed;

public class AsyncTask extends TaskBody {
	Task pendingTask;
	Object lock = new Object();
	
	public AsyncTask(TaskHandler handler) {
		setHandler(handler);
	}
	
	public void runTask() {
		Task task;
		synchronized (lock) {
			task = pendingTask;
			pendingTask = null;
		}
		if (task != null) {
			try {
				task.run();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			synchronized (handler) {
				handler.removeTask(this);
			}
		}
	}

	public void setTask(Task task) {
		synchronized (lock) {
			this.pendingTask = task;
		}
		synchronized (handler) {
			handler.addTask(this);
		}
	}
}
