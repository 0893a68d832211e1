/*
 * Unlike netty's ChannelGroup, which extends Set<Channel> and Comparable<ChannelGroup>, this stub
 * extends the raw Set and Comparable, so add, contains and compareTo accept any Object here.
 */
package unnamed;

import io.netty.channel.Channel;
import io.netty.channel.ChannelId;
import io.netty.channel.group.ChannelMatcher;
import java.util.Set;

/**
 * Stand-in for netty's io.netty.channel.group.ChannelGroup, returning this package's ChannelGroupFuture
 * (the in-tree futures answer to names netty's interface does not have). DefaultChannelGroup implements it.
 */
public interface ChannelGroup extends Set, Comparable {
    String name();

    Channel find(ChannelId id);

    ChannelGroupFuture write(Object message);

    ChannelGroupFuture write(Object message, ChannelMatcher matcher);

    ChannelGroupFuture write(Object message, ChannelMatcher matcher, boolean voidPromise);

    ChannelGroup flush();

    ChannelGroup flush(ChannelMatcher matcher);

    ChannelGroupFuture writeAndFlush(Object message);

    ChannelGroupFuture writeAndFlush(Object message, ChannelMatcher matcher);

    ChannelGroupFuture writeAndFlush(Object message, ChannelMatcher matcher, boolean voidPromise);

    ChannelGroupFuture flushAndWrite(Object message);

    ChannelGroupFuture flushAndWrite(Object message, ChannelMatcher matcher);

    ChannelGroupFuture disconnect();

    ChannelGroupFuture disconnect(ChannelMatcher matcher);

    ChannelGroupFuture close();

    ChannelGroupFuture close(ChannelMatcher matcher);

    ChannelGroupFuture deregister();

    ChannelGroupFuture deregister(ChannelMatcher matcher);

    ChannelGroupFuture newCloseFuture();

    ChannelGroupFuture newCloseFuture(ChannelMatcher matcher);
}
