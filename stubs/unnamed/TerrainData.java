// Stands in for the game engine's scene terrain data.
package unnamed;

public final class TerrainData {
    public static int zoomLevel;
    public static int viewSize;
    public float[][][] heights;
    public Tile[][][] tiles;
}
