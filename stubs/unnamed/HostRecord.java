package unnamed;

/** Stand-in for netty's io.netty.handler.codec.dns.DnsRecord under the name EmptyAddressResolver uses. */
public interface HostRecord extends io.netty.handler.codec.dns.DnsRecord {
}
