package unnamed;

import io.netty.channel.ChannelHandler;
import java.net.SocketAddress;

/** Stand-in for netty's io.netty.bootstrap.AbstractBootstrapConfig: a read-only view of a bootstrap's settings. */
public abstract class AbstractBootstrapConfig {
    private final AbstractBootstrap bootstrap;

    protected AbstractBootstrapConfig(AbstractBootstrap bootstrap) {
        this.bootstrap = bootstrap;
    }

    public final ChannelHandler handler() {
        return bootstrap.handler;
    }

    public final SocketAddress localAddress() {
        return bootstrap.localAddress;
    }
}
