/*
 * Tracks a set of Netty channels, splitting ServerChannel instances from all others, and fans
 * group operations out to the members that pass a ChannelMatcher. Adding a channel hooks a shared
 * listener onto its close future, so closed channels drop out of the group on their own. Close,
 * disconnect, deregister and close-future collection cover both maps, server channels first. Write
 * and flush go only to non-server channels. Each operation that returns a future gathers the
 * per-channel futures into one ChannelGroupFutureImpl, or returns one shared VoidFuture when the
 * caller asks for void promises.
 */
package unnamed;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufHolder;
import io.netty.channel.group.ChannelMatcher;
import io.netty.channel.group.ChannelMatchers;
import io.netty.util.ReferenceCountUtil;
import io.netty.util.concurrent.EventExecutor;
import io.netty.util.internal.PlatformDependent;
import io.netty.util.internal.StringUtil;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Channel group that keeps server channels and all other channels in two separate maps,
 * both keyed by channel id.
 */
public final class DefaultChannelGroup extends AbstractSet
                                implements ChannelGroup {

    /**
     * Static, so it counts across all groups in the JVM; the constructor that takes no name uses
     * it to build names.
     */
    private static final AtomicInteger idCounter = new AtomicInteger();
    private final String groupName;
    private final EventExecutor futureFactory;
    /**
     * Holds only channels that are ServerChannel instances; addChannel, remove and contains all
     * route by that instanceof test, so a channel lives in at most one of the two maps.
     */
    private final ConcurrentMap<io.netty.channel.ChannelId, io.netty.channel.Channel> serverChannels = PlatformDependent.newConcurrentHashMap();
    private final ConcurrentMap<io.netty.channel.ChannelId, io.netty.channel.Channel> nonServerChannels = PlatformDependent.newConcurrentHashMap();
    /**
     * A single shared instance, so remove can detach it from a channel's close future by identity.
     */
    private final io.netty.channel.ChannelFutureListener removeListener = new io.netty.channel.ChannelFutureListener() {
        @Override
        public void operationComplete(final io.netty.channel.ChannelFuture future) throws Exception {
        	// Registered on each channel's closeFuture() when it is added, so the channel leaves
        	// the group once that future completes.
        	DefaultChannelGroup.this.remove(future.channel());
        }
    };

    /**
     * One instance, returned by the write methods whenever voidPromise is true, so no per-channel
     * futures are tracked.
     */
    private final VoidFuture emptyFuture = new VoidFuture(this);
    private final boolean stayClosed;
    /**
     * Set only by close() when stayClosed is true. After that, addChannel calls close() on
     * every channel added.
     */
    private volatile boolean closed;

    /**
     * Creates a new group with an auto-generated name.
     *
     * @param futureFactory passed to the futures returned by methods such as {@link #close()}
     */
    public DefaultChannelGroup(EventExecutor futureFactory) {
        this(futureFactory, false);
    }

    public DefaultChannelGroup(String name, EventExecutor futureFactory) {
        this(name, futureFactory, false);
    }

    public DefaultChannelGroup(EventExecutor futureFactory, boolean stayClosed) {
        // The counter is incremented before use, so the first group built this way is named
        // "group-0x1" and the twelfth "group-0xc".
        this("group-0x" + Integer.toHexString(idCounter.incrementAndGet()), futureFactory, stayClosed);
    }

    public DefaultChannelGroup(String name, EventExecutor futureFactory, boolean stayClosed) {
    	if (name == null) {
            throw new NullPointerException("name");
        }
        this.groupName = name;
        this.futureFactory = futureFactory;
        this.stayClosed = stayClosed;
    }

    @Override
    public String name() {
        return groupName;
    }

    @Override
    public io.netty.channel.Channel find(io.netty.channel.ChannelId channel) {
        // Looks in the non-server map first and falls back to the server map; returns null when
        // neither holds the id.
        io.netty.channel.Channel ch = nonServerChannels.get(channel);
        if (ch != null) {
            return ch;
        }
        return serverChannels.get(channel);
    }

    @Override
    public boolean isEmpty() {
        return nonServerChannels.isEmpty() && serverChannels.isEmpty();
    }

    @Override
    public int size() {
        return nonServerChannels.size() + serverChannels.size();
    }

    @Override
    public boolean contains(Object o) {
        // ServerChannel must be tested before Channel, because a server channel also matches the
        // wider test. Both branches use containsValue, which scans the map's values rather than
        // looking up by id.
        if (o instanceof io.netty.channel.ServerChannel) {
            return serverChannels.containsValue(o);
        } else if (o instanceof io.netty.channel.Channel) {
            return nonServerChannels.containsValue(o);
        } else {
            return false;
        }
    }

    public boolean addChannel(io.netty.channel.Channel channel) {
        // A ServerChannel goes to serverChannels, any other channel to nonServerChannels.
        ConcurrentMap<io.netty.channel.ChannelId, io.netty.channel.Channel> map =
                channel instanceof io.netty.channel.ServerChannel? serverChannels : nonServerChannels;

        // putIfAbsent keys by id, so a second channel with an id already present is not stored and
        // returns false. The listener is attached only on a real insert, so it is never registered
        // twice for one add.
        boolean added = map.putIfAbsent(channel.id(), channel) == null;
        if (added) {
            channel.closeFuture().addListener(removeListener);
        }

        // The channel stays in the map and counts as added even when close() runs on it here.
        if (stayClosed && closed) {
            channel.close();
        }

        return added;
    }

    @Override
    public boolean remove(Object o) {
    	// Accepts either a ChannelId or a Channel; any other object leaves both maps untouched and
    	// returns false.
    	io.netty.channel.Channel c = null;
        // An id carries no channel type, so both maps are tried, non-server first.
        if (o instanceof io.netty.channel.ChannelId) {
            c = nonServerChannels.remove(o);
            if (c == null) {
                c = serverChannels.remove(o);
            }
        } else if (o instanceof io.netty.channel.Channel) {
            c = (io.netty.channel.Channel) o;
            if (c instanceof io.netty.channel.ServerChannel) {
                // Removes whatever is stored under the passed channel's id, and c then refers to
                // that stored channel.
                c = serverChannels.remove(c.id());
            } else {
                c = nonServerChannels.remove(c.id());
            }
        }

        if (c == null) {
            return false;
        }

        // Detaches the listener so a later close of a removed channel does not call back into the
        // group. When the listener itself triggered this remove, the detach happens after the
        // listener has already run.
        c.closeFuture().removeListener(removeListener);
        return true;
    }

    @Override
    public void clear() {
        // Listeners stay attached to the cleared channels; when one of them closes later, remove
        // finds nothing and returns false.
        nonServerChannels.clear();
        serverChannels.clear();
    }

    @Override
    public Iterator iterator() {
        // Yields server channels first, then non-server channels.
        return new ChainedIterator(
                serverChannels.values().iterator(),
                nonServerChannels.values().iterator());
    }

    @Override
    public Object[] toArray() {
        // size() only sets the initial capacity; the list holds what the maps contain at the time
        // addAll runs. Server channels come first.
        final Collection<io.netty.channel.Channel> channels = new ArrayList<io.netty.channel.Channel>(size());
        channels.addAll(serverChannels.values());
        channels.addAll(nonServerChannels.values());
        return channels.toArray();
    }

    @Override
    public Object[] toArray(final Object[] a) {
        final Collection<io.netty.channel.Channel> channels = new ArrayList<io.netty.channel.Channel>(size());
        channels.addAll(serverChannels.values());
        channels.addAll(nonServerChannels.values());
        return channels.toArray(a);
    }

    @Override
    public ChannelGroupFuture close() {
        return close(ChannelMatchers.all());
    }

    @Override
    public ChannelGroupFuture disconnect() {
        return disconnect(ChannelMatchers.all());
    }

    @Override
    public ChannelGroupFuture deregister() {
        return deregister(ChannelMatchers.all());
    }

    @Override
    public ChannelGroupFuture write(Object message) {
        return write(message, ChannelMatchers.all());
    }

    // Gives every receiving channel its own reference to the message.
    private static Object wrapMessage(Object message) {
        // A ByteBuf or ByteBufHolder gets a duplicate that shares content but has its own indices
        // and carries one extra reference. Any other message has its count raised by
        // ReferenceCountUtil.retain, which returns objects that are not reference-counted
        // unchanged.
        if (message instanceof ByteBuf) {
            return ((ByteBuf) message).retainedDuplicate();
        } else if (message instanceof ByteBufHolder) {
            return ((ByteBufHolder) message).retainedDuplicate();
        } else {
            return ReferenceCountUtil.retain(message);
        }
    }

    @Override
    public ChannelGroupFuture write(Object message, ChannelMatcher matcher) {
        return write(message, matcher, false);
    }

    @Override
    public ChannelGroupFuture write(Object message, ChannelMatcher matcher, boolean voidPromise) {
        if (message == null) {
            throw new NullPointerException("message");
        }
        if (matcher == null) {
            throw new NullPointerException("matcher");
        }

        final ChannelGroupFuture future;
        if (voidPromise) {
            // Only non-server channels receive writes; channels in serverChannels are skipped
            // whatever the matcher says.
            for (io.netty.channel.Channel c: nonServerChannels.values()) {
                if (matcher.matches(c)) {
                	c.write(wrapMessage(message), c.voidPromise());
                }
            }
            future = this.emptyFuture;
        } else {
            // A LinkedHashMap keeps the per-channel futures in the order the channels were
            // visited.
            final Map<io.netty.channel.Channel, io.netty.channel.ChannelFuture> futures =
                    new LinkedHashMap<io.netty.channel.Channel, io.netty.channel.ChannelFuture>(size());

            for (io.netty.channel.Channel c: nonServerChannels.values()) {
                if (matcher.matches(c)) {
                    futures.put(c, c.write(wrapMessage(message)));
                }
            }
            future = new ChannelGroupFutureImpl(this, futures, futureFactory);
        }

        // Releases the caller's reference once the loop is done. Example: a buffer with refCnt 1
        // written to three matching channels goes to 4, then back to 3, one reference for each
        // channel's write. With no matching channel, this release drops the count to 0.
        ReferenceCountUtil.release(message);
        return future;
    }

    @Override
    public ChannelGroup flush() {
        return flush(ChannelMatchers.all());
    }

    @Override
    public ChannelGroupFuture flushAndWrite(Object message) {
        return writeAndFlush(message);
    }

    @Override
    public ChannelGroupFuture writeAndFlush(Object message) {
        return writeAndFlush(message, ChannelMatchers.all());
    }

    @Override
    public ChannelGroupFuture disconnect(ChannelMatcher matcher) {
        if (matcher == null) {
            throw new NullPointerException("matcher");
        }

        final Map<io.netty.channel.Channel, io.netty.channel.ChannelFuture> futures =
                new LinkedHashMap<io.netty.channel.Channel, io.netty.channel.ChannelFuture>(size());

        // Server channels are disconnected before the others, and the same order holds for close,
        // deregister and newCloseFuture.
        for (io.netty.channel.Channel c: serverChannels.values()) {
            if (matcher.matches(c)) {
                futures.put(c, c.disconnect());
            }
        }

        for (io.netty.channel.Channel c: nonServerChannels.values()) {
            if (matcher.matches(c)) {
                futures.put(c, c.disconnect());
            }
        }

        return new ChannelGroupFutureImpl(this, futures, futureFactory);
    }

    @Override
    public ChannelGroupFuture close(ChannelMatcher matcher) {
        if (matcher == null) {
            throw new NullPointerException("matcher");
        }

        final Map<io.netty.channel.Channel, io.netty.channel.ChannelFuture> futures =
                new LinkedHashMap<io.netty.channel.Channel, io.netty.channel.ChannelFuture>(size());

        // Set before the loops, so a channel added while closing is still handed to close() by
        // addChannel.
        if (stayClosed) {
            closed = true;
        }

        for (io.netty.channel.Channel c: serverChannels.values()) {
            if (matcher.matches(c)) {
                futures.put(c, c.close());
            }
        }

        for (io.netty.channel.Channel c: nonServerChannels.values()) {
            if (matcher.matches(c)) {
                futures.put(c, c.close());
            }
        }

        return new ChannelGroupFutureImpl(this, futures, futureFactory);
    }

    @Override
    public ChannelGroupFuture deregister(ChannelMatcher matcher) {
        if (matcher == null) {
            throw new NullPointerException("matcher");
        }

        final Map<io.netty.channel.Channel, io.netty.channel.ChannelFuture> futures =
                new LinkedHashMap<io.netty.channel.Channel, io.netty.channel.ChannelFuture>(size());

        for (io.netty.channel.Channel c: serverChannels.values()) {
            if (matcher.matches(c)) {
                futures.put(c, c.deregister());
            }
        }

        for (io.netty.channel.Channel c: nonServerChannels.values()) {
            if (matcher.matches(c)) {
                futures.put(c, c.deregister());
            }
        }

        return new ChannelGroupFutureImpl(this, futures, futureFactory);
    }

    @Override
    public ChannelGroup flush(final ChannelMatcher matcher) {
        // Flushes only non-server channels and returns the group rather than a future, so calls
        // can be chained.
        for (io.netty.channel.Channel c: nonServerChannels.values()) {
            if (matcher.matches(c)) {
                c.flush();
            }
        }
        return this;
    }

    @Override
    public ChannelGroupFuture flushAndWrite(Object message, ChannelMatcher matcher) {
        return writeAndFlush(message, matcher);
    }

    @Override
    public ChannelGroupFuture writeAndFlush(Object message, ChannelMatcher matcher) {
        return writeAndFlush(message, matcher, false);
    }

    @Override
    public ChannelGroupFuture writeAndFlush(Object message, ChannelMatcher matcher, boolean voidPromise) {
        if (message == null) {
            throw new NullPointerException("message");
        }

        final ChannelGroupFuture future;
        if (voidPromise) {
            // Same fan-out and reference handling as write, but each channel writes and flushes in
            // one call.
            for (io.netty.channel.Channel c: nonServerChannels.values()) {
                if (matcher.matches(c)) {
                	c.writeAndFlush(wrapMessage(message), c.voidPromise());
                }
            }
            future = this.emptyFuture;
        } else {
            final Map<io.netty.channel.Channel, io.netty.channel.ChannelFuture> futures =
                    new LinkedHashMap<io.netty.channel.Channel, io.netty.channel.ChannelFuture>(size());

            for (io.netty.channel.Channel c: nonServerChannels.values()) {
                if (matcher.matches(c)) {
                    futures.put(c, c.writeAndFlush(wrapMessage(message)));
                }
            }
            future = new ChannelGroupFutureImpl(this, futures, futureFactory);
        }

        // Balances the caller's reference as in write, so each matching channel ends up holding
        // exactly one reference.
        ReferenceCountUtil.release(message);
        return future;
    }

    @Override
    public ChannelGroupFuture newCloseFuture() {
        return newCloseFuture(ChannelMatchers.all());
    }

    @Override
    public ChannelGroupFuture newCloseFuture(ChannelMatcher matcher) {
        // Starts nothing; it only collects each matching channel's existing close future, so the
        // group future completes as those channels close.
        final Map<io.netty.channel.Channel, io.netty.channel.ChannelFuture> futures =
                new LinkedHashMap<io.netty.channel.Channel, io.netty.channel.ChannelFuture>(size());

        for (io.netty.channel.Channel c: serverChannels.values()) {
            if (matcher.matches(c)) {
                futures.put(c, c.closeFuture());
            }
        }

        for (io.netty.channel.Channel c: nonServerChannels.values()) {
            if (matcher.matches(c)) {
                futures.put(c, c.closeFuture());
            }
        }

        return new ChannelGroupFutureImpl(this, futures, futureFactory);
    }

    @Override
    public int hashCode() {
        // Identity-based hashCode and equals override AbstractSet's content comparison, so two
        // groups holding the same channels are still unequal.
        return System.identityHashCode(this);
    }

    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    public int compareGroups(ChannelGroup o) {
        // Orders by name first; groups with equal names are ordered by identity hash.
        int v = name().compareTo(o.name());
        if (v != 0) {
            return v;
        }

        return System.identityHashCode(this) - System.identityHashCode(o);
    }

    @Override
    public String toString() {
        return StringUtil.simpleClassName(this) +
               "(name: " + name() +
               ", size: " + size() + ')';
    }

    @Override
    public boolean add(Object o) {
        // The cast throws ClassCastException for anything that is not a Channel.
        return addChannel((io.netty.channel.Channel)o);
    }

    @Override
    public int compareTo(Object o) {
        // The cast throws ClassCastException unless the argument is a ChannelGroup.
        return compareGroups((ChannelGroup)o);
    }
}
