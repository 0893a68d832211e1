package unnamed;

import java.net.InetAddress;
import java.util.Collections;
import java.util.List;

/**
 * A HostCache that keeps no state: nothing is blocked, nothing is listed, and lookups echo the
 * client address. Use the shared INSTANCE.
 */
public final class EmptyAddressResolver implements HostCache {
    
    public static final EmptyAddressResolver INSTANCE = new EmptyAddressResolver();
    
    private EmptyAddressResolver() {
    }
    
    @Override
    public void onConnect() {
    }
    
    @Override
    public boolean isBlocked(String url) {
        return false;
    }
    
    @Override
    public List<HostRecord> lookupAll(String url, HostRecord[] headers) {
        return Collections.emptyList();
    }
    
    /**
     * The entry always reports the given clientAddress and no cause. Its toString throws
     * NullPointerException when clientAddress is null.
     */
    @Override
    public HostCacheEntry lookup(String url, HostRecord[] headers, InetAddress clientAddress, long timeToLive, io.netty.channel.EventLoop channel) {
        return new HostCacheEntry() {
            
            @Override
            public InetAddress address() {
                return clientAddress;
            }
            
            @Override
            public Throwable cause() {
                return null;
            }
            
            @Override
            public String toString() {
                return clientAddress.toString();
            }
        };
    }
    
    /**
     * Returns null instead of an entry, so callers must handle a missing failure record.
     */
    @Override
    public HostCacheEntry fail(String uri, HostRecord[] headers, Throwable cause, io.netty.channel.EventLoop channel) {
        return null;
    }
    
    @Override
    public String toString() {
        return EmptyAddressResolver.class.getSimpleName();
    }
}
