// Stand-in for the game engine's preference store: typed values (Boolean, Integer, String) kept in
// preferences.dat in the game's data folder, written on each put: the folder the launcher names
// (velvitro.cache.dir, CacheBootstrap.directory()), else the one the launcher gives the first profile.
package unnamed;

import com.velvitro.launcher.CacheBootstrap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PreferenceStore {
    private static final Map<String, Object> values = new ConcurrentHashMap<>();

    static {
        try (var in = new ObjectInputStream(new FileInputStream(file()))) {
            values.putAll((Map<String, ?>) in.readObject());
        } catch (IOException | ClassNotFoundException | ClassCastException none) {
        }
    }

    private static File file() {
        return System.getProperty("velvitro.cache.dir") != null ? new File(CacheBootstrap.directory(), "preferences.dat")
                : Paths.get(System.getProperty("user.home"), "VelviTro-live-v35", "soulplaycache", "preferences.dat").toFile();
    }

    public static Object get(String key) {
        return values.get(key);
    }

    public static Object get(String key, Object fallback) {
        return values.getOrDefault(key, fallback);
    }

    public static synchronized void put(String key, Object value) {
        values.put(key, value);
        File file = file();
        file.getParentFile().mkdirs();
        try (var out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(new HashMap<>(values));
        } catch (IOException e) {
            System.err.println("Preferences not saved: " + e.getMessage());
        }
    }
}
