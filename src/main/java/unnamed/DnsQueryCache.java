/*
 * Hands out 16-bit DNS query IDs per name server and finds or removes pending queries by server
 * and ID. The outer map is guarded by its own lock, while each server's ID table is locked
 * separately. A table is created on the first allocation for a server and is also registered under
 * the matching address of the other IP family, so either form reaches the same queries.
 */
package unnamed;

import io.netty.util.NetUtil;
import io.netty.util.collection.IntObjectHashMap;
import io.netty.util.collection.IntObjectMap;
import io.netty.util.internal.PlatformDependent;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

public final class DnsQueryCache {
	/**
	 * Keys are server socket addresses and values are IntObjectMap tables from query ID to
	 * DnsQuery; two keys may share one table.
	 */
	public final Map caches;
	
	public DnsQueryCache() {
		caches = new HashMap();
	}
	
	public int allocateQueryId(DnsQuery query) {
		IntObjectMap idSet = this.getOrCreateCache(query.nameServerAddress());
		// Starts at a random ID in 1..65535 and probes upward; the mask wraps 65535 to 0, so 0 can
		// be handed out after a wrap. With 131070 attempts, each of the 65536 IDs is tried before
		// the exception is thrown.
		int id = PlatformDependent.threadLocalRandom().nextInt(65535) + 1;
		int maxAttempts = '\uffff' << 1;
		int attempts = 0;
		synchronized(idSet) {
			int attempt;
			do {
				if (!idSet.containsKey(id)) {
					idSet.put(id, query);
					return id;
				}

				id = id + 1 & '\uffff';
				attempt = ++attempts;
			} while(attempt < maxAttempts);

			throw new IllegalStateException("query ID space exhausted: " + query.question());
		}
	}

	public DnsQuery find(InetSocketAddress serverAddress, int id) {
		IntObjectMap idSet = this.cacheFor(serverAddress);
		if (idSet != null) {
			synchronized(idSet) {
				return  (DnsQuery) idSet.get(id);
			}
		} else {
			return null;
		}
	}

	/**
	 * Frees the ID for reuse; returns null when the server has no table or the ID is not pending.
	 */
	public DnsQuery remove(InetSocketAddress socketAddress, int id) {
		IntObjectMap idSet = this.cacheFor(socketAddress);
		if (idSet == null) {
			return null;
		} else {
			synchronized(idSet) {
				return  (DnsQuery) idSet.remove(id);
			}
		}
	}

	private IntObjectMap cacheFor(InetSocketAddress serverAddress) {
		synchronized(this.caches) {
			return  (IntObjectMap) this.caches.get(serverAddress);
		}
	}

	private IntObjectMap getOrCreateCache(InetSocketAddress serverAddress) {
		synchronized(this.caches) {
			IntObjectMap existing = (IntObjectMap) this.caches.get(serverAddress);
			if (existing != null) {
				return existing;
			} else {
				IntObjectMap created = new IntObjectHashMap();
				InetAddress address = serverAddress.getAddress();
				int port = serverAddress.getPort();
				this.caches.put(serverAddress, created);
				// Register the same table under the equivalent address of the other IP family
				if (address instanceof Inet4Address) {
					Inet4Address inet4Address = (Inet4Address) address;
					if (inet4Address.isLoopbackAddress()) {

						this.caches.put(new InetSocketAddress(NetUtil.LOCALHOST6, port), created);
					} else {
						this.caches.put(new InetSocketAddress(toIpv4Compatible(inet4Address), port), created);
					}
				} else if (address instanceof Inet6Address) {
					Inet6Address inet6Address = (Inet6Address) address;
					if (inet6Address.isLoopbackAddress()) {

						this.caches.put(new InetSocketAddress(NetUtil.LOCALHOST4, port), created);
					} else if (inet6Address.isIPv4CompatibleAddress()) {
						this.caches.put(new InetSocketAddress(toIpv4(inet6Address), port), created);
					}
				}

				return created;
			}
		}
	}

	/**
	 * Builds the IPv4-compatible IPv6 form ::a.b.c.d, twelve zero bytes followed by the four IPv4
	 * bytes. getByAddress only fails on a bad array length, which the fixed 16- and 4-byte arrays
	 * here cannot have.
	 */
	private static Inet6Address toIpv4Compatible(Inet4Address inet4Address) {
		byte[] bytes = inet4Address.getAddress();
		byte[] mapped = new byte[]{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, bytes[0], bytes[1], bytes[2], bytes[3]};

		try {
			return (Inet6Address) InetAddress.getByAddress(mapped);
		} catch (UnknownHostException e) {
			throw new Error(e);
		}
	}

	private static Inet4Address toIpv4(Inet6Address inet6Address) {
		byte[] bytes = inet6Address.getAddress();
		byte[] mapped = new byte[]{ bytes[12], bytes[13], bytes[14], bytes[15]};

		try {
			return (Inet4Address) InetAddress.getByAddress(mapped);
		} catch (UnknownHostException e) {
			throw new Error(e);
		}
	}
}
