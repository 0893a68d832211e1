package unnamed;

import io.netty.channel.AbstractChannel;
import io.netty.channel.ChannelMetadata;
import io.netty.channel.ChannelOutboundBuffer;
import io.netty.channel.ChannelPromise;
import java.net.SocketAddress;

/**
 * Stand-in for the parts of netty's io.netty.channel.local.LocalChannel that QueuedChannel (a reduced copy of
 * it) leaves to netty's AbstractChannel: its metadata, its Unsafe, no remote address, disconnect as close. The
 * copy has no connect and no outbound write path, so both fail with UnsupportedOperationException, as on
 * netty's server channels.
 */
public abstract class LocalChannelBase extends AbstractChannel {
    private static final ChannelMetadata METADATA = new ChannelMetadata(false);

    protected LocalChannelBase() {
        super(null);
    }

    private final class LocalUnsafe extends AbstractUnsafe {
        @Override
        public void connect(SocketAddress remoteAddress, SocketAddress localAddress, ChannelPromise promise) {
            safeSetFailure(promise, new UnsupportedOperationException());
        }
    }

    @Override
    public ChannelMetadata metadata() {
        return METADATA;
    }

    @Override
    protected AbstractUnsafe newUnsafe() {
        return new LocalUnsafe();
    }

    @Override
    protected SocketAddress remoteAddress0() {
        return null;
    }

    @Override
    protected void doDisconnect() throws Exception {
        doClose();
    }

    @Override
    protected void doWrite(ChannelOutboundBuffer in) throws Exception {
        throw new UnsupportedOperationException();
    }
}
