// Stands in for the game engine's texture colour palette table.
package unnamed;

public final class ColorTable {
    public static int dimLimit;
    public static boolean preciseDepth;
    public static boolean enabled;
    public static int defaultTexture;
    public static int[] palette = new int[65536];

    public static int[] getPalette(int textureId) {
        return null;
    }
}
