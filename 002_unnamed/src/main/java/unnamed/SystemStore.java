package unnamed;

/// Singleton KeyedStore over the "SYS" and "SYS_INDEX" record stores.
public class SystemStore extends KeyedStore {

    /// Singleton instance.
    private static SystemStore instance;

    private SystemStore() {
        super("SYS", "SYS_INDEX");
    }

    /// Returns the singleton SystemStore instance.
    public static synchronized SystemStore getInstance() {
        // Created on first call under this synchronized method's class lock, so only one instance
        // is built.
        if (instance == null) {
            instance = new SystemStore();
        }
        return instance;
    }

}
