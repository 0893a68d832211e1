// Stands in for the game engine's NPC definition: name, id and the ids of its variants (morphs).
package unnamed;

public final class NpcDefinition {
    public String name;
    public int id;
    public int[] morphs;
}
