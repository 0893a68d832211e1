// Stands in for the game engine's cache file key (index, file).
package unnamed;

public record CacheKey(int index, int file) {
}
