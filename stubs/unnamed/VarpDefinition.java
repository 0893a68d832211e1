// Stands in for the game engine's config variable (varp) definition class.
package unnamed;

public final class VarpDefinition {
    public static VarpDefinition[] definitions;
    public boolean usedByVarbit;
}
