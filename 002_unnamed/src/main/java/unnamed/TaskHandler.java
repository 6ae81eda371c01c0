package unnamed;

/// A thread that runs a TaskBody: addTask wakes it up for the body, removeTask makes it wait for the next one.
public interface TaskHandler {

    void addTask(TaskBody task);

    void removeTask(TaskBody task);
}
