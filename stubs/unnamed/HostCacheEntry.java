package unnamed;

import io.netty.resolver.dns.DnsCacheEntry;

/** Stand-in for netty's io.netty.resolver.dns.DnsCacheEntry under the name EmptyAddressResolver uses. */
public interface HostCacheEntry extends DnsCacheEntry {
}
