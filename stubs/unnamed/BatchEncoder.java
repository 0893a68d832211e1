// Stands in for the game engine's packing of atlas slots into long handles.
package unnamed;

public final class BatchEncoder {
    public static int getAtlasIndex(long handle) {
        return (int) (handle >>> 32);
    }

    public static int getSpriteIndex(long handle) {
        return (int) handle;
    }

    public static int decodeTextureId(long handle) {
        return (int) (handle >>> 32);
    }

    public static int decodeVertexCount(long handle) {
        return (int) handle;
    }
}
