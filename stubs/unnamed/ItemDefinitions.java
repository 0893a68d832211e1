// Stands in for the game engine's item definition class.
package unnamed;

public final class ItemDefinitions {
    public String name;
    public int zoomX;
    public int zoomY;

    public static ItemDefinitions get(int id) {
        return new ItemDefinitions();
    }

    public ModelDefData getModel() {
        return null;
    }

    public ModelDefData getModel(int amount) {
        return null;
    }

    public ModelDefData getAltModel() {
        return null;
    }

    public ModelDefData getModelWithTextures(Archive archive, boolean textures) {
        return null;
    }
}
