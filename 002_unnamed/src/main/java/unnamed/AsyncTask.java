package unnamed;

public class AsyncTask extends TaskBody {
	Refreshable pendingTask;
	Object lock = new Object();
	
	public AsyncTask(TaskHandler handler) {
		setHandler(handler);
	}
	
	public void runTask() {
		Refreshable task;
		synchronized (lock) {
			task = pendingTask;
			pendingTask = null;
		}
		if (task != null) {
			try {
				task.refresh();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			synchronized (handler) {
				handler.removeTask(this);
			}
		}
	}

	public void setTask(Refreshable task) {
		synchronized (lock) {
			this.pendingTask = task;
		}
		synchronized (handler) {
			handler.addTask(this);
		}
	}
}
