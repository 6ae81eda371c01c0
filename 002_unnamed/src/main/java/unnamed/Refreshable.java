package unnamed;

/// Interface for types that can refresh their visual state.
public interface Refreshable {
    void refresh();
}
