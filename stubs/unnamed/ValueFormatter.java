// Stands in for the game engine's packed bit field helpers.
package unnamed;

public final class ValueFormatter {
    public static int merge(int mask, int bits) {
        return mask | bits;
    }

    public static int extract(int mask, int shift) {
        return mask >> shift;
    }
}
