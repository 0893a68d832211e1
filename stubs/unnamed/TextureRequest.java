// Stands in for the game engine's pending texture upload request.
package unnamed;

public final class TextureRequest {
    public RenderLayer getAtlas() { return null; }
    public int getTextureId() { return 0; }
    public int getOpacity() { return 0; }
    public int getAtlasIndex() { return 0; }
    public int getSpriteIndex() { return 0; }
}
