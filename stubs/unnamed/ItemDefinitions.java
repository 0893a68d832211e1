// Stands in for the game engine's item definition class. Definitions are made on first use and kept in the static
// definition cache; a name reaches one only from the game server's item events.
package unnamed;

public final class ItemDefinitions {
    public static final LruCache cache = new LruCache(100);
    public int id;
    public String name;
    public int zoomX;
    public int zoomY;

    public static ItemDefinitions get(int id) {
        ItemDefinitions definition = (ItemDefinitions) cache.get(id);
        if (definition == null) {
            definition = new ItemDefinitions();
            definition.id = id;
            cache.put(definition, id);
        }
        return definition;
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
