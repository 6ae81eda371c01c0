package unnamed;

/// Work run over and over by the thread of its TaskHandler; runTask hands the thread back to the handler
/// (removeTask) when there is nothing to do.
public abstract class TaskBody {

    protected TaskHandler handler;

    public void setHandler(TaskHandler handler) {
        this.handler = handler;
    }

    public abstract void runTask();
}
