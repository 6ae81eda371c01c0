package unnamed;

/// The voice prompt that the MessageBus is playing; close ends it.
public interface BusListener {

    void close();
}
