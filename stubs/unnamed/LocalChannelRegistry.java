package unnamed;

import io.netty.channel.Channel;
import io.netty.channel.ChannelException;
import io.netty.util.internal.PlatformDependent;
import java.net.SocketAddress;
import java.util.concurrent.ConcurrentMap;

/**
 * Stand-in for netty's package-private io.netty.channel.local.LocalChannelRegistry for QueuedChannel: the
 * local addresses bound in this process. Binding the ANY address gives the channel its own address.
 */
public final class LocalChannelRegistry {
    private static final ConcurrentMap<NetSocketAddress, Channel> boundChannels = PlatformDependent.newConcurrentHashMap();

    private LocalChannelRegistry() {
    }

    public static NetSocketAddress register(Channel channel, NetSocketAddress oldLocalAddress, SocketAddress localAddress) {
        if (oldLocalAddress != null) {
            throw new ChannelException("already bound");
        }
        if (!(localAddress instanceof NetSocketAddress)) {
            // The message carries the address itself here, where netty's LocalChannelRegistry
            // names only the address's simple class name.
            throw new ChannelException("unsupported address type: " + localAddress);
        }
        NetSocketAddress address = (NetSocketAddress) localAddress;
        if (NetSocketAddress.anyAddress.equals(address)) {
            address = new NetSocketAddress(channel);
        }
        Channel boundChannel = boundChannels.putIfAbsent(address, channel);
        if (boundChannel != null) {
            throw new ChannelException("address already in use by: " + boundChannel);
        }
        return address;
    }

    public static void unregister(NetSocketAddress localAddress) {
        boundChannels.remove(localAddress);
    }
}
