// Stands in for the game engine's loaded fonts and sprites (Client.resources).
package unnamed;

public class ClientResources {
    public SpriteFont getFont(int id) {
        return null;
    }

    public Sprite[] getSprites() {
        return null;
    }
}
