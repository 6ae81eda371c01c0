/*
 * Posts text messages, each wrapped in a SoundLoadTask, to a background TaskThread. start must run
 * before any post is processed, and stop halts the thread.
 */
package unnamed;

public class MessageBus {
	private BusListener callback = null;
	private TaskThread worker = new TaskThread();
	private AsyncTask dispatcher = new AsyncTask(worker);
	public MessageBus(Session session) {
	}
	public void start() {
		worker.start();
	}
	void stop() {
		worker.halt();
	}
	public void post(String message) {
		dispatcher.setTask(new SoundLoadTask(this, message));
	}
	static BusListener setCallback(MessageBus messageBus, BusListener callback) {
		messageBus.callback = callback;
		return callback;
	}
	static BusListener getCallback(MessageBus messageBus) {
		return messageBus.callback;
	}
}
