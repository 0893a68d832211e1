// Stands in for the game engine's clip rectangle.
package unnamed;

public final class ClipRect {
    public int x;
    public int y;
    public int width;
    public int height;
}
