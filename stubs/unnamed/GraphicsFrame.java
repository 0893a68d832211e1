// Stands in for the game engine's 2D drawing area.
package unnamed;

public final class GraphicsFrame {
    public static int[] pixels;
    public static int width;
    public static int clipTop;
    public static int clipBottom;
    public static int clipLeft;
    public static int clipRight;
    public static Object drawTarget;

    public static void drawHorizontalLine(int x, int y, int length, int color) {
        for (int i = Math.max(x, clipLeft); i < Math.min(x + length, clipRight); i++) {
            if (y >= clipTop && y < clipBottom) {
                pixels[i + y * width] = color;
            }
        }
    }
}
