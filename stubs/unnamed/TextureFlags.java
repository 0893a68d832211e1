// Stands in for the game engine's per-texture flag tables.
package unnamed;

public final class TextureFlags {
    public static boolean[] keepFlags = new boolean[TextureDef.count];
    public static boolean[] animated = new boolean[TextureDef.count];
    public static boolean[] lowInset = new boolean[TextureDef.count];
}
