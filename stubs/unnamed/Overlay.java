// Stands in for the game engine's plain tile paint (also called TilePaint in the patched files).
package unnamed;

public class Overlay {
    public int cornerA;
    public int cornerB;
    public int cornerC;
    public int cornerD;
    public int textureId;
}
