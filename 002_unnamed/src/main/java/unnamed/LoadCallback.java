package unnamed;

/// Callbacks for a network request: received data, errors, and completion.
public interface LoadCallback {
    /// Called when a response has been received.
    void onResponse(final byte[] data, final String statusMsg);

    /// Called when a request fails with an error code and message.
    void onError(final int code, final String message);

    /// Called when the request is done.
    void onDone();
}
