package unnamed;

import io.netty.util.collection.IntObjectHashMap;

/** Stand-in for netty's io.netty.util.collection.IntObjectHashMap under the name DnsQueryCache uses. */
public final class QueryIdTable extends IntObjectHashMap<Object> implements QueryIdSet {
}
