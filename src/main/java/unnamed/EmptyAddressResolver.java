package unnamed;

import io.netty.channel.EventLoop;
import io.netty.handler.codec.dns.DnsRecord;
import io.netty.resolver.dns.DnsCache;
import io.netty.resolver.dns.DnsCacheEntry;
import java.net.InetAddress;
import java.util.Collections;
import java.util.List;

/**
 * A DnsCache that keeps no state: clear removes nothing, get lists nothing, and cache returns an
 * entry for the given address. Use the shared INSTANCE.
 */
public final class EmptyAddressResolver implements DnsCache {
    
    public static final EmptyAddressResolver INSTANCE = new EmptyAddressResolver();
    
    private EmptyAddressResolver() {
    }
    
    @Override
    public void clear() {
    }
    
    @Override
    public boolean clear(String hostname) {
        return false;
    }
    
    @Override
    public List<? extends DnsCacheEntry> get(String hostname, DnsRecord[] additionals) {
        return Collections.emptyList();
    }
    
    /**
     * The entry always reports the given address and no cause. Its toString throws
     * NullPointerException when address is null.
     */
    @Override
    public DnsCacheEntry cache(String hostname, DnsRecord[] additionals, InetAddress address, long timeToLive, EventLoop loop) {
        return new DnsCacheEntry() {
            
            @Override
            public InetAddress address() {
                return address;
            }
            
            @Override
            public Throwable cause() {
                return null;
            }
            
            @Override
            public String toString() {
                return address.toString();
            }
        };
    }
    
    /**
     * Returns null instead of an entry, so callers must handle a missing failure record.
     */
    @Override
    public DnsCacheEntry cache(String hostname, DnsRecord[] additionals, Throwable cause, EventLoop loop) {
        return null;
    }
    
    @Override
    public String toString() {
        return EmptyAddressResolver.class.getSimpleName();
    }
}
