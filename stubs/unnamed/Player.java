// Stands in for the game engine's player entity: its position is MobMovement.pixelX/pixelY; x and y are its
// local tile, as the GL renderer reads them.
package unnamed;

public final class Player extends MobMovement {
    public int x;
    public int y;
}
