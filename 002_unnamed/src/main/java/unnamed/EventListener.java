package unnamed;

/// Callback interface for label events.
public interface EventListener {
    /// Called with the label the event concerns.
    void onEvent(final LabelItem label);
}
