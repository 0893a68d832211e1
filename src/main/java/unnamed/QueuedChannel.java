package unnamed;

import io.netty.channel.iIIIIiiiiiiIiii;
import io.netty.channel.iIIIiiiiiiIiiiI;

import java.net.SocketAddress;
import java.util.ArrayDeque;
import java.util.Queue;

public final class QueuedChannel extends iIIIIiiiiiiIiii {

    private final io.netty.channel.iiiIiiiiiiIiIIi pipeline = new io.netty.channel.IiIIIiiiiiiIiII(this);

    private final Queue outboundQueue = new ArrayDeque<>();

    private volatile NetSocketAddress boundAddress;
    // 0 = open, 1 = bound, 2 = closed
    private volatile int state;

    private final Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            QueuedChannel.this.true__3().const_(QueuedChannel.this.true__3().true__5());
        }
    };

    public QueuedChannel() {
        true__5().true_(new io.netty.channel.PreferHeapByteBufAllocator(pipeline.true_()));
    }

    @Override
    public io.netty.channel.iiiIiiiiiiIiIIi true__5() {
        return pipeline;
    }

    public NetSocketAddress getLocalSocketAddress() {
        return (NetSocketAddress) super.const__2();
    }

    public NetSocketAddress getRemoteSocketAddress() {
        return (NetSocketAddress) super.true__9();
    }


    @Override
    public boolean short__2() {
        return state < 2;
    }

    @Override
    public boolean const__8() {
        return state==1;
    }

    public boolean isHandshakeEvent(io.netty.channel.iiiiIiiiiiIIIIi event) {
        return event instanceof io.netty.channel.IiIIiiiiiiIIIiI;
    }

    private volatile boolean flushScheduled;

    public SocketAddress getBoundAddress() {
        return boundAddress;
    }

    public void scheduleFlush() throws Exception {
        ((HookExecutor) true__8()).addHook(flushTask);
    }

    public void bindTo(SocketAddress localAddress) throws Exception {
        boundAddress = SocketAddressUtil.register(this, boundAddress, localAddress);
        state = 1;
    }

    public void closeSocket() throws Exception {
        if (state <= 1) {
            if (boundAddress != null) {
                SocketAddressUtil.unregister(boundAddress);
                boundAddress = null;
            }
            state = 2;
        }
    }

    public void cancelFlush() throws Exception {
        ((HookExecutor) true__8()).removeHook(flushTask);
    }

    public void flushOutbound() throws Exception {
        if (flushScheduled)
            return;

        Queue buf = outboundQueue;
        if (buf.isEmpty()) {
            flushScheduled = true;
            return;
        }

        drainQueue();
    }

    public PeerChannel enqueueWrite(final PeerChannel write) {
        final PeerChannel task = createTask(write);
        if (true__8().const__3()) {
            addToQueue(task);
        } else {
            true__8().execute(new Runnable() {
                @Override
                public void run() {
                    QueuedChannel.runOnLoop(QueuedChannel.this, task);
                }
            });
        }
        return task;
    }

    private void drainQueue() {
        final io.netty.channel.iIIIIiiiiiIIIII handle = true__3().true__2();
        handle.true_(true__5());

        final iIIIiiiiiiIiiiI buf = true__10();
        Object msg;
        do {
            msg = outboundQueue.poll();
            if (msg == null) {
                break;
            }
            buf.true_(msg);
        } while (handle.true_());
        buf.final_();
    }

    public PeerChannel createTask(final PeerChannel task) {
        return new PeerChannel(this,task);
    }

    private void addToQueue(final PeerChannel task) {
        outboundQueue.add(task);
        if (flushScheduled) {
            flushScheduled = false;
            drainQueue();
        }
    }

    @Override
    public SocketAddress true__9() {
        return getRemoteSocketAddress();
    }

    @Override
    public SocketAddress const__2() {
        return getLocalSocketAddress();
    }

    public static void runOnLoop(QueuedChannel channel, PeerChannel task) {
        channel.addToQueue(task);
    }
}
