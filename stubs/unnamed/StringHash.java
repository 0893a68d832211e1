// Stands in for the game engine's file name hash.
package unnamed;

public final class StringHash {
    public static int hash(String name) {
        int hash = 0;
        name = name.toUpperCase();
        for (int i = 0; i < name.length(); i++) {
            hash = hash * 61 + name.charAt(i) - 32;
        }
        return hash;
    }
}
