package unnamed;

import java.util.Hashtable;

/// Registry mapping layer keys to Channel instances.
public class LayerRegistry {
    /// Hashtable mapping layer key (String) to Channel.
    private Hashtable routes;
    /// Level value given to every TileSpec created by this instance.
    private int level;

    /// Creates a new empty registry with the given level.
    public LayerRegistry(final int level) {
        this.routes = new Hashtable();
        this.level = level;
    }

    /// Registers a layer: a primary TileSource (flags 1) wrapped in a Channel, and a
    /// second TileSource (flags 0) linked to the primary and added to the same Channel.
    public void register(final String key, final String path, final String name, final MapView host) {
        // Both specs take offset from level; only flags differ, 1 for the primary and 0 for the
        // fallback.
        TileSpec priority = new TileSpec();
        priority.offset = level;
        priority.flags = 1;

        TileSource primary = new TileSource(path, priority, name, host);

        Channel chain = new Channel(primary, 1);
        TileSpec fallbackPriority = new TileSpec();
        fallbackPriority.offset = level;
        fallbackPriority.flags = 0;
        // The fallback is given the primary as an extra argument and is added to the same Channel
        // with 0.
        TileSource fallback = new TileSource(path, fallbackPriority, name, host, primary);
        chain.addSource(fallback, 0);

        // Registering an existing key replaces its previous Channel.
        this.routes.put(key, chain);
    }

    /// Looks up a previously registered layer. Returns null if not found.
    public Channel lookup(final String key) {
        // Returns null for unknown keys.
        return (Channel) this.routes.get(key);
    }
}
