package io.netty.channel;

import java.net.SocketAddress;

/**
 * Stand-in for netty's io.netty.channel.AbstractChannel under the obfuscated name and member names
 * QueuedChannel (a reduced copy of netty's LocalChannel) extends and calls: true__3() is unsafe(),
 * true__5() config(), short__2() isOpen(), const__8() isActive(), const__2()/true__9() localAddress()/
 * remoteAddress(), true__8() eventLoop(), true__10() pipeline(). The transport hooks netty's base leaves
 * abstract are handed on to QueuedChannel's own methods: bindTo is doBind, closeSocket doClose and
 * doDisconnect, scheduleFlush/cancelFlush doRegister/doDeregister, flushOutbound doBeginRead,
 * isHandshakeEvent isCompatible, getBoundAddress localAddress0. The copy has no connect and no outbound
 * write path, so both fail with UnsupportedOperationException, as on netty's server channels.
 */
public abstract class iIIIIiiiiiiIiii extends AbstractChannel {
    private static final ChannelMetadata METADATA = new ChannelMetadata(false);

    protected iIIIIiiiiiiIiii() {
        super(null);
    }

    /** netty's Channel.Unsafe under the names QueuedChannel calls: const_ is close, true__5 voidPromise, true__2 recvBufAllocHandle. */
    public final class QueuedUnsafe extends AbstractUnsafe {
        @Override
        public void connect(SocketAddress remoteAddress, SocketAddress localAddress, ChannelPromise promise) {
            safeSetFailure(promise, new UnsupportedOperationException());
        }

        public void const_(ChannelPromise promise) {
            close(promise);
        }

        public ChannelPromise true__5() {
            return voidPromise();
        }

        public iIIIIiiiiiIIIII true__2() {
            return new iIIIIiiiiiIIIII(recvBufAllocHandle());
        }
    }

    /** netty's DefaultChannelPipeline, answering to the names of iIIIiiiiiiIiiiI. */
    private static final class QueuedPipeline extends DefaultChannelPipeline implements iIIIiiiiiiIiiiI {
        QueuedPipeline(Channel channel) {
            super(channel);
        }
    }

    public abstract iiiIiiiiiiIiIIi true__5();

    public abstract boolean short__2();

    public abstract boolean const__8();

    public abstract boolean isHandshakeEvent(iiiiIiiiiiIIIIi loop);

    public abstract SocketAddress getBoundAddress();

    public abstract void bindTo(SocketAddress localAddress) throws Exception;

    public abstract void closeSocket() throws Exception;

    public abstract void scheduleFlush() throws Exception;

    public abstract void cancelFlush() throws Exception;

    public abstract void flushOutbound() throws Exception;

    public QueuedUnsafe true__3() {
        return (QueuedUnsafe) unsafe();
    }

    public iiiiIiiiiiIIIIi true__8() {
        return (iiiiIiiiiiIIIIi) eventLoop();
    }

    public iIIIiiiiiiIiiiI true__10() {
        return (iIIIiiiiiiIiiiI) pipeline();
    }

    public SocketAddress const__2() {
        return super.localAddress();
    }

    public SocketAddress true__9() {
        return super.remoteAddress();
    }

    @Override
    public SocketAddress localAddress() {
        return const__2();
    }

    @Override
    public SocketAddress remoteAddress() {
        return true__9();
    }

    @Override
    public ChannelConfig config() {
        return true__5();
    }

    @Override
    public boolean isOpen() {
        return short__2();
    }

    @Override
    public boolean isActive() {
        return const__8();
    }

    @Override
    public ChannelMetadata metadata() {
        return METADATA;
    }

    @Override
    protected AbstractUnsafe newUnsafe() {
        return new QueuedUnsafe();
    }

    @Override
    protected DefaultChannelPipeline newChannelPipeline() {
        return new QueuedPipeline(this);
    }

    @Override
    protected boolean isCompatible(EventLoop loop) {
        return loop instanceof iiiiIiiiiiIIIIi && isHandshakeEvent((iiiiIiiiiiIIIIi) loop);
    }

    @Override
    protected SocketAddress localAddress0() {
        return getBoundAddress();
    }

    @Override
    protected SocketAddress remoteAddress0() {
        return null;
    }

    @Override
    protected void doRegister() throws Exception {
        scheduleFlush();
    }

    @Override
    protected void doDeregister() throws Exception {
        cancelFlush();
    }

    @Override
    protected void doBind(SocketAddress localAddress) throws Exception {
        bindTo(localAddress);
    }

    @Override
    protected void doDisconnect() throws Exception {
        closeSocket();
    }

    @Override
    protected void doClose() throws Exception {
        closeSocket();
    }

    @Override
    protected void doBeginRead() throws Exception {
        flushOutbound();
    }

    @Override
    protected void doWrite(ChannelOutboundBuffer in) throws Exception {
        throw new UnsupportedOperationException();
    }
}
