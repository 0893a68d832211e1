package unnamed;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFactory;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelOption;
import io.netty.channel.DefaultChannelPromise;
import io.netty.channel.EventLoopGroup;
import io.netty.util.AttributeKey;
import io.netty.util.concurrent.GlobalEventExecutor;
import io.netty.util.internal.logging.InternalLogger;
import java.net.SocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for netty's io.netty.bootstrap.AbstractBootstrap, whose constructors and internals are
 * package-private (options() and attrs() are netty's options0() and attrs0()). It keeps the settings a copy
 * carries over and creates, initialises and registers the channel.
 */
public abstract class AbstractBootstrap implements Cloneable {
    volatile EventLoopGroup group;
    volatile ChannelFactory<? extends Channel> channelFactory;
    volatile SocketAddress localAddress;
    volatile ChannelHandler handler;
    private final Map<ChannelOption<?>, Object> options = new LinkedHashMap<>();
    private final Map<AttributeKey<?>, Object> attrs = new LinkedHashMap<>();

    protected AbstractBootstrap() {
    }

    protected AbstractBootstrap(AbstractBootstrap bootstrap) {
        group = bootstrap.group;
        channelFactory = bootstrap.channelFactory;
        handler = bootstrap.handler;
        localAddress = bootstrap.localAddress;
        synchronized (bootstrap.options) {
            options.putAll(bootstrap.options);
        }
        synchronized (bootstrap.attrs) {
            attrs.putAll(bootstrap.attrs);
        }
    }

    public AbstractBootstrap validate() {
        if (group == null) {
            throw new IllegalStateException("group not set");
        }
        if (channelFactory == null) {
            throw new IllegalStateException("channel or channelFactory not set");
        }
        return this;
    }

    protected final ChannelFuture initAndRegister() {
        // A failure in channelFactory.newChannel() is thrown to the caller here, unlike netty,
        // which catches it and returns a failed promise on a placeholder channel; only a failure
        // in init becomes a failed promise in this stub.
        Channel channel = channelFactory.newChannel();
        try {
            init(channel);
        } catch (Throwable t) {
            channel.unsafe().closeForcibly();
            return new DefaultChannelPromise(channel, GlobalEventExecutor.INSTANCE).setFailure(t);
        }
        ChannelFuture regFuture = group.register(channel);
        if (regFuture.cause() != null) {
            if (channel.isRegistered()) {
                channel.close();
            } else {
                channel.unsafe().closeForcibly();
            }
        }
        return regFuture;
    }

    protected static void setChannelOptions(Channel channel, Map options, InternalLogger logger) {
        for (Map.Entry<ChannelOption<Object>, Object> e : ((Map<ChannelOption<Object>, Object>) options).entrySet()) {
            try {
                if (!channel.config().setOption(e.getKey(), e.getValue())) {
                    logger.warn("Unknown channel option '{}' for channel '{}'", e.getKey(), channel);
                }
            } catch (Throwable t) {
                logger.warn("Failed to set channel option '{}' with value '{}' for channel '{}'", e.getKey(), e.getValue(), channel, t);
            }
        }
    }

    protected final Map options() {
        return options;
    }

    protected final Map attrs() {
        return attrs;
    }

    public abstract void init(Channel channel) throws Exception;

    public abstract AbstractBootstrapConfig config();

    @Override
    public abstract AbstractBootstrap clone();
}
