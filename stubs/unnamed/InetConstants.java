package unnamed;

import io.netty.util.NetUtil;
import java.net.Inet4Address;
import java.net.Inet6Address;

/** Stand-in for netty's io.netty.util.NetUtil loopback constants under the names DnsQueryCache uses. */
public final class InetConstants {
    public static final Inet4Address ipv4Loopback = NetUtil.LOCALHOST4;
    public static final Inet6Address ipv6Loopback = NetUtil.LOCALHOST6;

    private InetConstants() {
    }
}
