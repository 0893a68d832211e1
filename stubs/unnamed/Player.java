// Stands in for the game engine's player entity (the local player's position is MobMovement.pixelX/pixelY).
package unnamed;

public final class Player extends MobMovement {
}
