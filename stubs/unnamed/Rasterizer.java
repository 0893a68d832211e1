// Stands in for the game engine's 3D rasterizer tables and state: colours, textures, and the view centre and the
// sine and cosine tables (2048 steps per turn, scaled by 65536) the scene overlays read.
package unnamed;

public final class Rasterizer {
    public static int[] colors = new int[65536];
    public static int defaultTexture;
    public static int textureCount;
    public static int centerX;
    public static int centerY;
    public static final int[] SINE = new int[2048];
    public static final int[] COSINE = new int[2048];

    static {
        for (int i = 0; i < 2048; i++) {
            SINE[i] = (int) (65536.0 * Math.sin(i * Math.PI / 1024.0));
            COSINE[i] = (int) (65536.0 * Math.cos(i * Math.PI / 1024.0));
        }
    }

    public static double brightness() {
        return 1.0;
    }
}
