package unnamed;

/// Interface for receiving map loading status and data callbacks.
public interface MapListener {
    /// Called with loaded record headers and read results.
    void onLoaded(final RecordHeader[] headers, final ReadResult[] results);

    /// Called with a status update.
    void onStatus(final int stage, final String phase, final int done, final int pending, final int cancelled,
            final int failed);
}
