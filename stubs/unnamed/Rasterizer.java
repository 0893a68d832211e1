// Stands in for the game engine's 3D rasterizer tables.
package unnamed;

public final class Rasterizer {
    public static int[] colors = new int[65536];
    public static int defaultTexture;
    public static int textureCount;

    public static double brightness() {
        return 1.0;
    }
}
