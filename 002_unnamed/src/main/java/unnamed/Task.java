package unnamed;

/// A job that an AsyncTask runs once on its thread.
public interface Task {
    void run();
}
