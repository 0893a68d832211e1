package unnamed;

import io.netty.channel.pool.ChannelPoolMap;

/** Stand-in for netty's io.netty.channel.pool.ChannelPoolMap: containsKey is contains. */
public interface Cache extends ChannelPoolMap<Object, CacheEntry> {
    boolean containsKey(Object key);

    @Override
    default boolean contains(Object key) {
        return containsKey(key);
    }
}
