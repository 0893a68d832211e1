/*
 * A ChannelGroupFuture that never completes and never succeeds. Status queries return false, null
 * or an empty iterator. Every listener, await, sync and get call throws an IllegalStateException
 * with the message "void future". Only group() reports real data, the group given to the
 * constructor.
 */
package unnamed;

import io.netty.channel.group.ChannelGroupException;
import io.netty.util.concurrent.GenericFutureListener;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public final class VoidFuture implements ChannelGroupFuture {
    /**
     * One shared iterator over an empty list, returned by every call to iterator().
     */
    private static final Iterator emptyIterator = Collections.emptyList().iterator();
    private final ChannelGroup value;

    public VoidFuture(ChannelGroup value) {
        this.value = value;
    }

    @Override
    public ChannelGroup group() {
        return this.value;
    }

    @Override
    public io.netty.channel.ChannelFuture find(io.netty.channel.Channel channel) {
        // Returns null for any channel, because no per-channel futures are kept.
        return null;
    }

    @Override
    public boolean isSuccess() {
        return false;
    }

    @Override
    public ChannelGroupException cause() {
        return null;
    }

    @Override
    public boolean isCancellable() {
        return false;
    }

    @Override
    public boolean isPartialFailure() {
        return false;
    }

    @Override
    public ChannelGroupFuture addListener(GenericFutureListener listener) {
        // Listeners are rejected rather than stored, because this future never completes and could
        // never notify them.
        throw newIllegalState();
    }

    @Override
    public ChannelGroupFuture addListeners(GenericFutureListener... listeners) {
        throw newIllegalState();
    }

    @Override
    public ChannelGroupFuture removeListener(GenericFutureListener listener) {
        throw newIllegalState();
    }

    @Override
    public ChannelGroupFuture removeListeners(GenericFutureListener... listeners) {
        throw newIllegalState();
    }

    @Override
    public ChannelGroupFuture await() {
        // Every blocking wait throws at once instead of blocking, since waiting on a future that
        // never completes would never return.
        throw newIllegalState();
    }

    @Override
    public ChannelGroupFuture awaitUninterruptibly() {
        throw newIllegalState();
    }

    @Override
    public ChannelGroupFuture syncUninterruptibly() {
        throw newIllegalState();
    }

    @Override
    public ChannelGroupFuture sync() {
        throw newIllegalState();
    }


    @Override
    public Iterator iterator() {
        return emptyIterator;
    }

    @Override
    public boolean isPartialSuccess() {
        return false;
    }

    @Override
    public boolean await(long timeout, TimeUnit unit) {
        throw newIllegalState();
    }

    @Override
    public boolean await(long timeoutMillis) {
        throw newIllegalState();
    }

    @Override
    public boolean awaitUninterruptibly(long timeout, TimeUnit unit) {
        throw newIllegalState();
    }

    @Override
    public boolean awaitUninterruptibly(long timeoutMillis) {
        throw newIllegalState();
    }

    @Override
    public Void getNow() {
        // Returns null, the same value a callback would get for a Void result, even though
        // isDone() is false.
        return null;
    }


    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        // Always false, so any caller that polls for completion waits forever.
        return false;
    }

    @Override
    public Void get() {
        throw newIllegalState();
    }

    @Override
    public Void get(long timeout, TimeUnit unit) {
        throw newIllegalState();
    }

    /**
     * Builds a new exception on each call, so each failure gets its own stack trace.
     */
    private static RuntimeException newIllegalState() {
        return new IllegalStateException("void future");
    }
}
