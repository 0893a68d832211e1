// Stands in for the game engine's pending texture upload request.
package unnamed;

public class TextureRequest {
    public RenderLayer getAtlas() { return null; }
    public int getTextureId() { return 0; }
    public int getOpacity() { return 0; }
    public int getAtlasIndex() { return 0; }
    public int getSpriteIndex() { return 0; }
    public void setFlag(int flag) { }
    public void clearFlag(int flag) { }
}
