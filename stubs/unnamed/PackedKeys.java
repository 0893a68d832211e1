// Stands in for the game engine's packing of two ints into a long key.
package unnamed;

public final class PackedKeys {
    public static long encode(int high, int low) {
        return (long) high << 32 | low & 0xffffffffL;
    }

    public static double keyX(long key) {
        return (int) (key >> 32);
    }

    public static double keyY(long key) {
        return (int) key;
    }
}
