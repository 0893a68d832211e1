// Stands in for the game engine's shaped tile faces (also called ShapedTile in the patched files).
package unnamed;

public class FaceData {
    public int[] vertX;
    public int[] vertY;
    public int[] vertZ;
    public int[] triA;
    public int[] triB;
    public int[] triC;
    public int[] colorA;
    public int[] colorB;
    public int[] colorC;
    public int[] faceIds;
    public int textured;
}
