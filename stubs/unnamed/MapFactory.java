package unnamed;

import io.netty.util.internal.PlatformDependent;
import java.util.concurrent.ConcurrentMap;

/** Stand-in for netty's io.netty.util.internal.PlatformDependent: newMap is newConcurrentHashMap. */
public final class MapFactory {
    private MapFactory() {
    }

    public static <K, V> ConcurrentMap<K, V> newMap() {
        return PlatformDependent.newConcurrentHashMap();
    }
}
