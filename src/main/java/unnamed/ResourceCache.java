package unnamed;

import static unnamed.Checks.requireNonNull;

import java.io.Closeable;
import java.util.Iterator;
import java.util.concurrent.ConcurrentMap;

public abstract class ResourceCache implements Cache, Iterable, Closeable {

    private final ConcurrentMap entries = MapFactory.newMap();

    @Override
    public final CacheEntry get(Object key) {
        CacheEntry e = (CacheEntry) entries.get(requireNonNull(key, "key"));
        if (e == null) {
            e = create(key);
            CacheEntry existing = (CacheEntry) entries.putIfAbsent(key, e);
            if (existing != null) {
                e.close();
                e = existing;
            }
        }
        return e;
    }

    /**
     * @return {@code true} if the entry was removed from this cache, false otherwise.
     */
    public final boolean remove(final Object key) {
        final CacheEntry r = (CacheEntry) entries.remove(requireNonNull(key, "key"));
        if (r != null) {
            r.close();
            return true;
        }
        return false;
    }

    @Override
    public final Iterator iterator() {
        return new EntryIterator(entries.entrySet().iterator());
    }

    public final int size() {
        return entries.size();
    }

    public final boolean isEmpty() {
        return entries.isEmpty();
    }

    @Override
    public final boolean containsKey(final Object key) {
        return entries.containsKey(requireNonNull(key, "key"));
    }

    public abstract CacheEntry create(final Object key);

    @Override
    public final void close() {
        for (Object key : entries.keySet()) {
            remove(key);
        }
    }
}
