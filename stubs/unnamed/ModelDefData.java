// Stands in for the game engine's model class.
package unnamed;

public class ModelDefData {
    public boolean modelFlag;
}
