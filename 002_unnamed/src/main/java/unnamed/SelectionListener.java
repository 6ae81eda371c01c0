package unnamed;

/// Callback interface for toggle item selection events.
public interface SelectionListener {
    /// Called when a toggle item is selected.
    void onSelect(final ToggleItem item);
}
