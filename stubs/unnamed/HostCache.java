package unnamed;

import io.netty.channel.EventLoop;
import java.net.InetAddress;
import java.util.List;

/**
 * Stand-in for netty's io.netty.resolver.dns.DnsCache under the names EmptyAddressResolver implements:
 * onConnect is clear(), isBlocked is clear(hostname), lookupAll is get, lookup and fail are the two cache calls.
 */
public interface HostCache {
    void onConnect();

    boolean isBlocked(String hostname);

    List<HostRecord> lookupAll(String hostname, HostRecord[] additionals);

    HostCacheEntry lookup(String hostname, HostRecord[] additionals, InetAddress address, long timeToLive, EventLoop loop);

    HostCacheEntry fail(String hostname, HostRecord[] additionals, Throwable cause, EventLoop loop);
}
