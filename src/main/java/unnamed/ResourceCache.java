/*
 * Caches one ChannelPool per key in a concurrent map. Pools are created on demand through the
 * abstract create and closed as they leave the map. Subclasses supply only create, while lookup,
 * removal, iteration and shutdown are fixed.
 */
package unnamed;

import static io.netty.util.internal.ObjectUtil.checkNotNull;

import io.netty.channel.pool.ChannelPool;
import io.netty.channel.pool.ChannelPoolMap;
import io.netty.util.internal.PlatformDependent;
import io.netty.util.internal.ReadOnlyIterator;
import java.io.Closeable;
import java.util.Iterator;
import java.util.concurrent.ConcurrentMap;

public abstract class ResourceCache implements ChannelPoolMap, Iterable, Closeable {

    private final ConcurrentMap entries = PlatformDependent.newConcurrentHashMap();

    @Override
    public final ChannelPool get(Object key) {
        ChannelPool e = (ChannelPool) entries.get(checkNotNull(key, "key"));
        if (e == null) {
            // Two threads can both miss and create a pool. putIfAbsent lets only one pool in, and
            // the other thread closes its own pool and returns the stored one.
            e = create(key);
            ChannelPool existing = (ChannelPool) entries.putIfAbsent(key, e);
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
        final ChannelPool r = (ChannelPool) entries.remove(checkNotNull(key, "key"));
        if (r != null) {
            r.close();
            return true;
        }
        return false;
    }

    @Override
    public final Iterator iterator() {
        // The iterator is read-only, so callers cannot drop a pool without going through remove
        // and its close.
        return new ReadOnlyIterator(entries.entrySet().iterator());
    }

    public final int size() {
        return entries.size();
    }

    public final boolean isEmpty() {
        return entries.isEmpty();
    }

    @Override
    public final boolean contains(final Object key) {
        return entries.containsKey(checkNotNull(key, "key"));
    }

    public abstract ChannelPool create(final Object key);

    @Override
    public final void close() {
        // Going through remove closes each pool as its key is dropped.
        for (Object key : entries.keySet()) {
            remove(key);
        }
    }
}
