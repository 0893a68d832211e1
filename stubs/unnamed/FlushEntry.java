// Stands in for the game engine's model release queue entry.
package unnamed;

public final class FlushEntry {
    private final long key;
    private final CachedModel model;

    public FlushEntry(long key, CachedModel model) {
        this.key = key;
        this.model = model;
    }

    public long getKey() { return key; }
    public CachedModel getModel() { return model; }
}
