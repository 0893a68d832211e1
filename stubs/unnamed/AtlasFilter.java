// Stand-in for the game engine's sprite type (plain body: only the members GameApplet uses for cursors).
package unnamed;

public class AtlasFilter {
    public int width;
    public int height;
    public int[] pixels;

    public AtlasFilter getFrame() {
        return this;
    }

    // Members the engine's font class calls
    public int maxHeight;
    public int offsetY;

    public void draw(int x, int y) {
    }

    public void drawAlpha(int x, int y, int alpha) {
    }
}
