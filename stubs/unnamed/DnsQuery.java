package unnamed;

import io.netty.handler.codec.dns.DnsQuestion;
import java.net.InetSocketAddress;

/** Stand-in for netty's package-private io.netty.resolver.dns.DnsQueryContext: what DnsQueryCache reads of a query. */
public interface DnsQuery {
    InetSocketAddress nameServerAddress();

    DnsQuestion question();
}
