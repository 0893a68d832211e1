// Stands in for the game engine's ground item node: one item stack lying on a tile.
package unnamed;

public final class GroundItem extends Node {
    public int id;
    public int quantity;
}
