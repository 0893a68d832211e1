/*
 * Netty channel that delivers PeerChannel objects through an in-memory queue instead of a socket.
 * Writers call enqueueWrite from any thread, and it hands the task to the event loop thread before
 * queuing it. A read is fired through the pipeline at once if the pipeline has already asked to
 * read; otherwise it waits for the next doBeginRead. state tracks open, bound and closed, and
 * binding registers the channel in LocalChannelRegistry until close.
 */
package unnamed;

import io.netty.channel.ChannelConfig;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.DefaultChannelConfig;
import io.netty.channel.EventLoop;
import io.netty.channel.PreferHeapByteBufAllocator;
import io.netty.channel.RecvByteBufAllocator;
import io.netty.channel.SingleThreadEventLoop;
import io.netty.util.concurrent.SingleThreadEventExecutor;

import java.net.SocketAddress;
import java.util.ArrayDeque;
import java.util.Queue;

public final class QueuedChannel extends LocalChannelBase {

    private final ChannelConfig config = new DefaultChannelConfig(this);

    private final Queue inboundQueue = new ArrayDeque<>();

    private volatile NetSocketAddress boundAddress;
    // 0 = open, 1 = bound, 2 = closed
    private volatile int state;

    /**
     * Added as an event-loop shutdown hook during registration, so shutting down the loop closes
     * this channel.
     */
    private final Runnable shutdownHook = new Runnable() {
        @Override
        public void run() {
            unsafe().close(unsafe().voidPromise());
        }
    };

    public QueuedChannel() {
        // Wraps the default allocator so buffers for this channel prefer heap memory.
        config().setAllocator(new PreferHeapByteBufAllocator(config.getAllocator()));
    }

    @Override
    public ChannelConfig config() {
        return config;
    }

    public NetSocketAddress getLocalSocketAddress() {
        return (NetSocketAddress) super.localAddress();
    }

    public NetSocketAddress getRemoteSocketAddress() {
        return (NetSocketAddress) super.remoteAddress();
    }


    @Override
    public boolean isOpen() {
        return state < 2;
    }

    @Override
    public boolean isActive() {
        return state==1;
    }

    public boolean isCompatible(EventLoop loop) {
        return loop instanceof SingleThreadEventLoop;
    }

    /**
     * Set when a read was requested while the queue was empty. The next addToQueue clears it and
     * drains at once.
     */
    private volatile boolean readInProgress;

    public SocketAddress localAddress0() {
        return boundAddress;
    }

    public void doRegister() throws Exception {
        ((SingleThreadEventExecutor) eventLoop()).addShutdownHook(shutdownHook);
    }

    public void doBind(SocketAddress localAddress) throws Exception {
        // Stores whatever address the registry returns as the bound address.
        boundAddress = LocalChannelRegistry.register(this, boundAddress, localAddress);
        state = 1;
    }

    public void doClose() throws Exception {
        // Acts only while open or bound, so a second close does not unregister again.
        if (state <= 1) {
            if (boundAddress != null) {
                LocalChannelRegistry.unregister(boundAddress);
                boundAddress = null;
            }
            state = 2;
        }
    }

    public void doDeregister() throws Exception {
        ((SingleThreadEventExecutor) eventLoop()).removeShutdownHook(shutdownHook);
    }

    public void doBeginRead() throws Exception {
        if (readInProgress)
            return;

        if (inboundQueue.isEmpty()) {
            readInProgress = true;
            return;
        }

        drainQueue();
    }

    public PeerChannel enqueueWrite(final PeerChannel write) {
        // The wrapped task is returned to the caller right away, even when it is queued later on
        // the loop.
        final PeerChannel task = createTask(write);
        if (eventLoop().inEventLoop()) {
            addToQueue(task);
        } else {
            eventLoop().execute(new Runnable() {
                @Override
                public void run() {
                    QueuedChannel.runOnLoop(QueuedChannel.this, task);
                }
            });
        }
        return task;
    }

    private void drainQueue() {
        // The allocator handle is reset on each drain and decides how many messages one pass may
        // deliver. Any messages left over stay queued for the next doBeginRead.
        final RecvByteBufAllocator.Handle handle = unsafe().recvBufAllocHandle();
        handle.reset(config());

        final ChannelPipeline pipeline = pipeline();
        Object msg;
        do {
            msg = inboundQueue.poll();
            if (msg == null) {
                break;
            }
            pipeline.fireChannelRead(msg);
        } while (handle.continueReading());
        // Fired once per drain after the loop ends, whether it stopped on an empty queue or on the
        // handle's limit.
        pipeline.fireChannelReadComplete();
    }

    public PeerChannel createTask(final PeerChannel task) {
        return new PeerChannel(this,task);
    }

    private void addToQueue(final PeerChannel task) {
        inboundQueue.add(task);
        if (readInProgress) {
            readInProgress = false;
            drainQueue();
        }
    }

    @Override
    public SocketAddress remoteAddress() {
        return getRemoteSocketAddress();
    }

    @Override
    public SocketAddress localAddress() {
        return getLocalSocketAddress();
    }

    public static void runOnLoop(QueuedChannel channel, PeerChannel task) {
        channel.addToQueue(task);
    }
}
