// Stand-in for the game engine's sprite type (plain body: only the members GameApplet uses for cursors).
package unnamed;

public class AtlasFilter {
    public int width;
    public int height;
    public int[] pixels;

    public AtlasFilter getFrame() {
        return this;
    }
}
