// Stands in for the game engine's scene decoration (ground object) record.
package unnamed;

public class SceneDecoration {
    public record Offset(int x, int y, int z) {
    }

    public int x() { return 0; }
    public int y() { return 0; }
    public int level() { return 0; }
    public long key() { return 0L; }
    public int offsetX() { return 0; }
    public int offsetZ() { return 0; }
    public boolean hasFloor() { return false; }
    public boolean isDynamic() { return false; }
    public Offset getOffset() { return null; }
    public TerrainData getTerrain() { return null; }
    public ModelDefData modelDef() { return null; }

    public void release() {
    }
}
