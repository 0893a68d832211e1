package unnamed;

import io.netty.channel.group.ChannelGroupException;
import io.netty.util.concurrent.Future;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

/**
 * Placeholder future over a group. Status queries report not done, not successful and not failed,
 * while every wait, sync, listener or get call throws IllegalStateException.
 */
public final class VoidFuture implements ChannelGroupFuture {
    /**
     * One empty iterator shared by all instances, so iterating yields no futures.
     */
    private static final Iterator emptyIterator = Collections.emptyList().iterator();
    private final ChannelGroup value;

    public VoidFuture(ChannelGroup value) {
        this.value = value;
    }

    @Override
    public ChannelGroup getValue() {
        return this.value;
    }

    @Override
    public io.netty.channel.ChannelFuture findFuture(io.netty.channel.Channel channel) {
        // No per-channel future is kept, so every channel maps to null.
        return null;
    }

    @Override
    public boolean isSuccess() {
        return false;
    }

    @Override
    public ChannelGroupException getCause() {
        return null;
    }

    @Override
    public boolean isCancellable() {
        return false;
    }

    @Override
    public boolean isFailed() {
        return false;
    }

    @Override
    public ChannelGroupFuture addListener(PromiseListener listener) {
        throw newIllegalState();
    }

    @Override
    public ChannelGroupFuture addListeners(PromiseListener... listeners) {
        throw newIllegalState();
    }

    @Override
    public ChannelGroupFuture sync(PromiseListener listener) {
        throw newIllegalState();
    }

    @Override
    public ChannelGroupFuture syncUninterruptibly(PromiseListener... listeners) {
        throw newIllegalState();
    }

    @Override
    public ChannelGroupFuture await() {
        throw newIllegalState();
    }

    @Override
    public ChannelGroupFuture awaitUninterruptibly() {
        throw newIllegalState();
    }

    @Override
    public ChannelGroupFuture syncNoThrow() {
        throw newIllegalState();
    }

    @Override
    public ChannelGroupFuture awaitNoThrow() {
        throw newIllegalState();
    }


    @Override
    public Iterator iterator() {
        return emptyIterator;
    }

    @Override
    public boolean isCompleted() {
        return false;
    }

    @Override
    public boolean awaitTimeout(long timeout, TimeUnit unit) {
        throw newIllegalState();
    }

    @Override
    public boolean awaitMillis(long timeoutMillis) {
        throw newIllegalState();
    }

    @Override
    public boolean awaitUninterruptiblyTimeout(long timeout, TimeUnit unit) {
        throw newIllegalState();
    }

    @Override
    public boolean awaitUninterruptiblyMillis(long timeoutMillis) {
        throw newIllegalState();
    }

    @Override
    public Void getNow() {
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
        // This never completes, so callers cannot wait on it. The await methods throw instead.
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
     * A new exception is built at each throw, so its stack trace points at the caller.
     */
    private static RuntimeException newIllegalState() {
        return new IllegalStateException("void future");
    }


    /**
     * These delegate to the throwing overloads, so they throw as well.
     */
    @Override
    public Future awaitUninterruptiblyVoid() {
        return awaitUninterruptibly();
    }

    @Override
    public Future syncArray(PromiseListener[] listeners) {
        return syncUninterruptibly(listeners);
    }

    @Override
    public Future syncVoid(PromiseListener listener) {
        return this.sync(listener);
    }
}
