// Stands in for the game engine's GL texture atlas layer (also called AtlasLayer in the patched files).
package unnamed;

import it.unimi.dsi.fastutil.ints.IntList;

public class RenderLayer {
    private final int width;
    private final int height;

    public RenderLayer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public RenderLayer(int width, int height, int id, TextureAtlasList list, boolean linear) {
        this(width, height);
    }

    public boolean contains(long id) { return false; }
    public boolean containsAll(IntList ids) { return false; }
    public boolean acceptsGroup(IntList ids) { return false; }
    public boolean hasFreeSlots(int count) { return false; }
    public boolean isFull() { return true; }
    public int getTextureId() { return 0; }
    public long getKey() { return 0L; }
    public int layerId() { return 0; }
    public long keyFor(int textureId) { return 0L; }
    public int size() { return width; }
    public float getTextureSize() { return width; }
    public float getExtent() { return height; }

    public void insert(int id, int[] pixels, int opacity, int width, int height, boolean flag, boolean mipmap, int textureId, boolean front) {
    }

    public void addSprite(int id, int[] pixels, int opacity, int alpha, int atlasIndex, boolean flag, boolean mipmap, int textureId, int spriteIndex) {
    }

    public long place(long id, Sprite sprite, int width, int height, int z, boolean flag) { return -1L; }
    public long allocateQuad(long key) { return -1L; }
    public long allocateSegment(long key, byte[] data, int width, int height, boolean flag) { return -1L; }

    public void update(boolean all) {
    }

    public void resetAll(boolean all) {
    }
}
