// Stands in for the game engine's region of batched scene decorations.
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class DecorationRegion {
    private final List<SceneDecoration> tiles = new ArrayList<>();
    private final int baseX, baseY;
    private long lastUsed;

    public DecorationRegion(long key, int baseX, int baseY, int level, int size) {
        this.baseX = baseX;
        this.baseY = baseY;
    }

    public List<SceneDecoration> getTiles() { return tiles; }
    /**
     * In this stub, every tile is accepted, isReady is always true and needsRebuild always false,
     * and the grid values are just the base values.
     */
    public boolean accepts(SceneDecoration tile) { return true; }
    public void addTile(SceneDecoration tile) { tiles.add(tile); }
    public int getBaseX() { return baseX; }
    public int getBaseY() { return baseY; }
    public int getGridX() { return baseX; }
    public int getGridY() { return baseY; }
    public int getOffsetX() { return 0; }
    public int getOffsetY() { return 0; }
    public int getBuiltTileCount() { return 0; }
    public boolean isReady() { return true; }
    public boolean isRemovable() { return tiles.isEmpty(); }
    public boolean needsRebuild() { return false; }
    public long lastUsedTime() { return lastUsed; }
    public void touch(long time) { lastUsed = time; }
    public void refresh(long time) { }
    public void markBuilt(long time) { }
    public void clearDirty() { }
    public void setTerrain(TerrainData terrain) { }
    public void shift(int dx, int dy) { }
    public void dispose() { tiles.clear(); }
}
