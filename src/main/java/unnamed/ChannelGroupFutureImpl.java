/*
 * Combines the futures of several channel operations into one promise that completes once every
 * child future has completed. Each child is stored under its channel and gets the same
 * childListener, which counts successes and failures under this instance's lock. When that count
 * reaches the number of children, the promise succeeds if nothing failed, or fails with a
 * ChannelGroupException listing each failed channel with its cause. The public setSuccess,
 * setFailure and trySuccess throw IllegalStateException, so only the private completeSuccess and
 * completeFailure helpers complete it, by calling the parent's methods directly. Many overrides
 * only delegate so that calls return this type.
 */
package unnamed;

import io.netty.channel.group.ChannelGroupException;
import io.netty.util.concurrent.BlockingOperationException;
import io.netty.util.concurrent.EventExecutor;
import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.GenericFutureListener;
import io.netty.util.concurrent.ImmediateEventExecutor;
import io.netty.util.concurrent.Promise;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The default {@link ChannelGroupFuture} implementation.
 */
public final class ChannelGroupFutureImpl extends DefaultPromise implements ChannelGroupFuture {

    private final ChannelGroup group;
    /**
     * Child futures keyed by channel, read-only after construction; its size is the count that
     * completion waits for.
     */
    private final Map futures;
    /**
     * Both counters are guarded by this instance's monitor, the same lock isPartialSuccess and
     * isPartialFailure take.
     */
    private int successCount;
    private int failureCount;

    /**
     * Shared by all children; whether to complete is decided under the lock, but the outer promise
     * is completed after the lock is released.
     */
    private final io.netty.channel.ChannelFutureListener childListener = new io.netty.channel.ChannelFutureListener() {
        @Override
        public void operationComplete(io.netty.channel.ChannelFuture future) throws Exception {
            boolean success = future.isSuccess();
            boolean callSetDone;
            synchronized (ChannelGroupFutureImpl.this) {
                if (success) {
                    successCount ++;
                } else {
                    failureCount ++;
                }

                // Only the completion that brings the total up to the child count sees true; with
                // three children, the third one to finish triggers completion.
                callSetDone = successCount + failureCount == futures.size();
                assert successCount + failureCount <= futures.size();
            }

            if (callSetDone) {
                if (failureCount > 0) {
                    // With three children and one failure, this builds a list of one read-only
                    // entry holding that channel and its cause.
                    List entries = new ArrayList(failureCount);
                    for (io.netty.channel.ChannelFuture f: (Collection<io.netty.channel.ChannelFuture>) futures.values()) {
                        if (!f.isSuccess()) {
                            final io.netty.channel.Channel key = f.channel();
                            final Throwable cause = f.cause();
                            entries.add(new Map.Entry() {
                                @Override
                                public Object getKey() {
                                    return key;
                                }

                                @Override
                                public Object getValue() {
                                    return cause;
                                }

                                @Override
                                public Object setValue(Object value) {
                                    throw new UnsupportedOperationException("read-only");
                                }
                            });
                        }
                    }
                    completeFailure(
                            new ChannelGroupException(entries));
                } else {
                    completeSuccess();
                }
            }
        }
    };

    /**
     * Creates a new instance.
     *
     * @param group
     *        the group that created this future
     * @param futures
     *        the group of the {@link ChannelFuture}s which the returned {@link ChannelGroupFuture} will
     *        represent
     */
    public ChannelGroupFutureImpl(ChannelGroup group,
            Collection futures, EventExecutor executor) {
        super(executor);
        if (group == null) {
            throw new NullPointerException("group");
        }
        if (futures == null) {
            throw new NullPointerException("futures");
        }

        this.group = group;

        // LinkedHashMap keeps the input order for iteration; a second future for the same channel
        // replaces the first, which then gets no listener and is not counted.
        Map futureMap = new LinkedHashMap();
        for (io.netty.channel.ChannelFuture f: (Collection<io.netty.channel.ChannelFuture>) futures) {
            futureMap.put(f.channel(), f);
        }

        this.futures = Collections.unmodifiableMap(futureMap);
        // The map is assigned before any listener is added because a child that is already done
        // notifies at once, and childListener reads futures.size().
        for (io.netty.channel.ChannelFuture f: (Collection<io.netty.channel.ChannelFuture>) this.futures.values()) {
            f.addListener(childListener);
        }

        // Done on arrival?
        if (this.futures.isEmpty()) {
            // With no children no listener can ever fire, so the promise succeeds here.
            completeSuccess();
        }
    }

    /**
     * Creates a new instance.
     *
     * @param group
     *        the group that created this future
     * @param futures
     *        the group of the {@link ChannelFuture}s which the returned {@link ChannelGroupFuture} will
     *        represent
     */
    public ChannelGroupFutureImpl(ChannelGroup group,
            Map futures, EventExecutor executor) {
        super(executor);
        this.group = group;
        // Wraps the caller's map as a read-only view, not a copy, so later changes to that map
        // would show through and change the size used for completion.
        this.futures = Collections.unmodifiableMap(futures);
        for (io.netty.channel.ChannelFuture f: (Collection<io.netty.channel.ChannelFuture>) this.futures.values()) {
            f.addListener(childListener);
        }

        // Done on arrival?
        if (this.futures.isEmpty()) {
            completeSuccess();
        }
    }

    @Override
    public ChannelGroup group() {
        return group;
    }

    @Override
    public io.netty.channel.ChannelFuture find(io.netty.channel.Channel ch) {
        // Returns null when the channel has no future in this group.
        return (io.netty.channel.ChannelFuture) futures.get(ch);
    }

    @Override
    public Iterator iterator() {
        // Iterates children in map order; removal through the iterator is rejected because the map
        // is unmodifiable.
        return futures.values().iterator();
    }

    @Override
    public synchronized boolean isPartialSuccess() {
        // True when some but not all children have succeeded so far: 2 of 3 gives true, 0 or 3 of
        // 3 gives false, and pending children count as not succeeded.
        return successCount != 0 && successCount != futures.size();
    }

    @Override
    public synchronized boolean isPartialFailure() {
        return failureCount != 0 && failureCount != futures.size();
    }

    @Override
    public ChannelGroupFutureImpl addListener(
            GenericFutureListener listener) {
        super.addListener(listener);
        return this;
    }

    @Override
    public ChannelGroupFutureImpl addListeners(
            GenericFutureListener... listeners) {
        super.addListeners(listeners);
        return this;
    }

    public ChannelGroupFutureImpl removeListener(GenericFutureListener listener) {
        // Calls the parent's method directly; this class's removeListenerBase calls back into
        // removeListener, so going through it would loop.
        super.removeListenerBase(listener);
        return this;
    }

    public ChannelGroupFutureImpl removeListeners(
            GenericFutureListener... listeners) {
        super.removeListenersBase(listeners);
        return this;
    }

    @Override
    public ChannelGroupFutureImpl await() throws InterruptedException {
        super.await();
        return this;
    }

    public ChannelGroupFutureImpl awaitUninterruptibly() {
        super.awaitUninterruptiblyBase();
        return this;
    }

    public ChannelGroupFutureImpl syncUninterruptibly() {
        super.syncUninterruptiblyBase();
        return this;
    }

    @Override
    public ChannelGroupFutureImpl sync() throws InterruptedException {
        super.sync();
        return this;
    }

    @Override
    public ChannelGroupException cause() {
        // The cast matches completeFailure, which passes a ChannelGroupException.
        return (ChannelGroupException) super.cause();
    }

    private void completeSuccess() {
        // Goes to the parent's setSuccess, bypassing this class's override, which throws.
        super.setSuccess(null);
    }

    private void completeFailure(ChannelGroupException cause) {
        super.setFailure(cause);
    }

    public ChannelGroupFutureImpl setSuccessUnsupported(Void result) {
        // Throws so that outside code cannot complete the group promise.
        throw new IllegalStateException();
    }

    public boolean trySuccessUnsupported(Void result) {
        throw new IllegalStateException();
    }

    public ChannelGroupFutureImpl setFailureUnsupported(
            Throwable cause) {
        throw new IllegalStateException();
    }

    @Override
    public boolean tryFailureUnsupported(Throwable cause) {
        throw new IllegalStateException();
    }

    @Override
    public void checkDeadLock() {
        // Throws BlockingOperationException when the caller is running on the executor's own event
        // loop, where waiting would stall that loop; a null executor or ImmediateEventExecutor is
        // exempt.
        EventExecutor e = executor();
        if (e != null && e != ImmediateEventExecutor.INSTANCE && e.inEventLoop()) {
            throw new BlockingOperationException();
        }
    }

	@Override
	public Promise syncUninterruptiblyBase() {
		return syncUninterruptibly();
	}

	@Override
	public Promise awaitUninterruptiblyBase() {
		return awaitUninterruptibly();
	}

	@Override
	public Promise removeListenersBase(
			GenericFutureListener[] listeners) {
		return removeListeners(listeners);
	}

	@Override
	public Promise removeListenerBase(GenericFutureListener listener) {
		return removeListener(listener);
	}

	@Override
	public Promise setFailure(Throwable cause) {
		return setFailureUnsupported(cause);
	}

	@Override
	public boolean trySuccess(Object result) {
		return trySuccessUnsupported((Void) result);
	}

	@Override
	public Promise setSuccess(Object result) {
		return setSuccessUnsupported((Void) result);
	}

	@Override
	public Future awaitBase() {
		// Delegates to awaitUninterruptibly, so this wait ignores interruption.
		return awaitUninterruptibly();
	}
	
	@Override
	public ChannelGroupFuture syncChecked() throws InterruptedException {
		// Each Checked method returns this same object typed as ChannelGroupFuture.
		return sync();
	}

	@Override
	public ChannelGroupFuture syncUninterruptiblyChecked() {
		return syncUninterruptibly();
	}

	@Override
	public ChannelGroupFuture awaitUninterruptiblyChecked() {
		return awaitUninterruptibly();
	}

	@Override
	public ChannelGroupFuture awaitChecked() throws InterruptedException {
		return await();
	}

	@Override
	public ChannelGroupFuture removeListenersChecked(
			GenericFutureListener[] listeners) {
		return removeListeners(listeners);
	}

	@Override
	public ChannelGroupFuture removeListenerChecked(GenericFutureListener listener) {
		return removeListener(listener);
	}
}
