// Stands in for the game engine's open cache file stores (Client.fileSystem).
package unnamed;

public class CacheStores {
    public FileStore[] stores;
}
