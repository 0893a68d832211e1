// Stands in for the game engine's cache location setting.
package unnamed;

public final class CacheConfig {
    public static String directory = "cache";
}
