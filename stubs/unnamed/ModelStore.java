// Stands in for the game engine's model archive holder (Client.modelCache).
package unnamed;

public class ModelStore {
    public Archive archive;

    public ModelDefData getModel() {
        return null;
    }
}
