// Stands in for the game engine's renderable entity base class (also called Renderable in the patched files).
package unnamed;

public abstract class EntityBase {
    public boolean modelFlag;

    public ModelDefData nextState() {
        return null;
    }
}
