// Stand-in for the game engine's preference store: typed values kept for the session.
package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PreferenceStore {
    private static final Map<String, Object> values = new ConcurrentHashMap<>();

    public static Object get(String key) {
        return values.get(key);
    }

    public static Object get(String key, Object fallback) {
        return values.getOrDefault(key, fallback);
    }

    public static void put(String key, Object value) {
        values.put(key, value);
    }
}
