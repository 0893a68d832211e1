// Stands in for the game engine's cache archive class (also called ResourceLoader and ResourceSource in the patched files).
package unnamed;

public class Archive {
    public byte[] getFile(String name) {
        return null;
    }
}
