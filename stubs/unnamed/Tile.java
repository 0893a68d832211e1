// Stands in for the game engine's scene ground tile (also called FloorTile in the patched files).
package unnamed;

public class Tile {
    public Tile underlay;
    public Overlay overlay;
    public FaceData faces;
    public int heightPlane;
}
