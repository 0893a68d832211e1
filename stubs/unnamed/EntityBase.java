// Stands in for the game engine's renderable entity base class.
package unnamed;

public abstract class EntityBase {
    public boolean modelFlag;
}
