// Stands in for the game engine's item definition class. Definitions are made on first use (names from a small
// stand-in of the game cache's item table) and kept in the static definition cache.
package unnamed;

public final class ItemDefinitions {
    public static final LruCache cache = new LruCache(100);
    private static final String[] NAMES = {"526", "Bones", "995", "Coins", "1511", "Logs", "385", "Shark",
            "4151", "Abyssal whip", "1079", "Rune platelegs", "2434", "Prayer potion(4)", "560", "Death rune",
            "6570", "Fire cape", "11840", "Dragon boots"};
    public int id;
    public String name;
    public int zoomX;
    public int zoomY;

    public static ItemDefinitions get(int id) {
        ItemDefinitions definition = (ItemDefinitions) cache.get(id);
        if (definition == null) {
            definition = new ItemDefinitions();
            definition.id = id;
            for (int i = 0; i < NAMES.length; i += 2) {
                if (NAMES[i].equals(String.valueOf(id))) {
                    definition.name = NAMES[i + 1];
                }
            }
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
