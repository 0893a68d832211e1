// Stands in for the game engine's queued 3D model draw.
package unnamed;

public final class RenderEntity {
    private final float x, y, z, scaleX, scaleY, scaleZ;
    private final int rotationX, rotationY;
    private final CachedModel model;
    private final ClipRect clip;

    public RenderEntity(float x, float y, float z, int rotationX, int rotationY, int rotationZ, CachedModel model, int flags, float scaleX, float scaleY, float scaleZ, ClipRect clip) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.rotationX = rotationX;
        this.rotationY = rotationY;
        this.model = model;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.scaleZ = scaleZ;
        this.clip = clip;
    }

    public float getX() { return x; }
    public float getY() { return y; }
    public float getZ() { return z; }
    public float getRotationX() { return rotationX; }
    public float getRotationY() { return rotationY; }
    public float getScaleX() { return scaleX; }
    public float getScaleY() { return scaleY; }
    public float getScaleZ() { return scaleZ; }
    public CachedModel getModel() { return model; }
    public ClipRect getClipRect() { return clip; }
}
