// Stands in for the game engine's least-recently-used object cache.
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LruCache {
    private final Map<Long, Object> entries;

    public LruCache(int size) {
        entries = new LinkedHashMap<Long, Object>(size, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<Long, Object> eldest) {
                return size() > size;
            }
        };
    }

    public Object get(long key) {
        return entries.get(key);
    }

    public void put(Object value, long key) {
        entries.put(key, value);
    }
}
