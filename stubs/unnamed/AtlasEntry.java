// Stands in for the game engine's texture atlas entry.
package unnamed;

public final class AtlasEntry {
    public AtlasEntry(int color, int z, int x, int y, long spriteId, int atlasX, int atlasY, int width, int height, float rotation, Object data) {
    }
}
