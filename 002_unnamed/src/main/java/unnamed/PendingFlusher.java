package unnamed;

/// Calls onFlush on the session's listener when one is set.
class PendingFlusher {
    private Session session;

    PendingFlusher(final Session session) {
        this.session = session;
    }

    void flush() {
        // Does nothing without a listener. Otherwise it calls dismiss on it.
        if (this.session.listener != null) {
            this.session.listener.dismiss();
        }
    }
}
