// Stands in for the game engine's cached textured face record.
package unnamed;

public final class CachedFace {
    public CachedFace next;
    public int priority;

    /**
     * Keeps only alpha, as priority; this stub drops every other argument.
     */
    public CachedFace(int key, float x0, float y0, float z0, float x1, float y1, float z1, float x2, float y2, float z2, int faceType, int color, int alpha, int fillColor) {
        this.priority = alpha;
    }

    public CachedFace(int key, float x0, float y0, float z0, float x1, float y1, float z1, float x2, float y2, float z2, int faceType, int color, int alpha, int fillColor, float w0, float w1, float w2, float w3, float w4, float w5) {
        this(key, x0, y0, z0, x1, y1, z1, x2, y2, z2, faceType, color, alpha, fillColor);
    }
}
