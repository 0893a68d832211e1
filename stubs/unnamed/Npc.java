// Stands in for the game engine's NPC entity: its definition and an optional per-NPC name.
package unnamed;

public final class Npc extends MobMovement {
    public NpcDefinition definition;
    public String nameOverride;
}
