// Stands in for the game engine's packing of atlas positions into longs.
package unnamed;

public final class PackedCoords {
    public static int unpackX(long packed) {
        return (int) (packed >>> 32);
    }

    public static int unpackY(long packed) {
        return (int) packed;
    }
}
