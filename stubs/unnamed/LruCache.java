// Stands in for the game engine's least-recently-used object cache: values are held in ValueHolder nodes of a
// BucketTable, as the sidebar's item-name readers walk it.
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LruCache {
    private final BucketTable table = new BucketTable(1024);
    private final Map<Long, ValueHolder> entries;

    public LruCache(int size) {
        entries = new LinkedHashMap<Long, ValueHolder>(size, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<Long, ValueHolder> eldest) {
                if (size() <= size) {
                    return false;
                }
                eldest.getValue().unlink();
                return true;
            }
        };
    }

    public synchronized Object get(long key) {
        ValueHolder holder = entries.get(key);
        return holder == null ? null : holder.getValue();
    }

    public synchronized void put(Object value, long key) {
        ValueHolder holder = new ValueHolder(value);
        ValueHolder old = entries.put(key, holder);
        if (old != null) {
            old.unlink();
        }
        table.insert(holder, key);
    }
}
