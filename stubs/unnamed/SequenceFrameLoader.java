// Stands in for the game engine's animated scene object definition class.
package unnamed;

public final class SequenceFrameLoader {
    public boolean useGlobalTable;
    public int varbitId;
    public int varpId;
    public int[] frameIds;

    public static SequenceFrameLoader forId(int id) {
        return null;
    }

    public static SequenceFrameLoader forGlobalId(int id) {
        return null;
    }

    public ModelDefData buildModel(int worldX, int worldY, int offsetX, int offsetY, int tileX, int tileY, int frameId) {
        return null;
    }
}
