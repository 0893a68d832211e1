// Stand-in for the game engine's linear interpolation helper.
package unnamed;

public final class Interpolator {
    /** Maps value from the range from..to onto start..end. */
    public static int interpolate(int start, int end, int from, int to, int value) {
        return start + (end - start) * (value - from) / (to - from);
    }
}
