package unnamed;

import io.netty.channel.pool.ChannelPool;

/** Stand-in for netty's io.netty.channel.pool.ChannelPool under the name ResourceCache uses. */
public interface CacheEntry extends ChannelPool {
}
