package unnamed;

import io.netty.util.collection.IntObjectMap;

/** Stand-in for netty's io.netty.util.collection.IntObjectMap: contains is containsKey. */
public interface QueryIdSet extends IntObjectMap<Object> {
    default boolean contains(int key) {
        return containsKey(key);
    }
}
