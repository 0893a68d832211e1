// Stands in for the game engine's queued 2D sprite draw.
package unnamed;

public final class RenderBatch {
    private final float x, y, width, height;
    private final ClipRect clip;

    public RenderBatch(int x, int y, int width, int height, long key, int atlasIndex, int spriteIndex, int u, int v, ClipRect clip) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.clip = clip;
    }

    public float getX() { return x; }
    public float getY() { return y; }
    public float getWidth() { return width; }
    public float getHeight() { return height; }
    public float getDepth() { return 0; }
    public float getRotation() { return 0; }
    public float getU0() { return 0; }
    public float getV0() { return 0; }
    public int getBlendSrc() { return 0; }
    public int getBlendDst() { return 0; }
    public ClipRect getClipRect() { return clip; }
}
