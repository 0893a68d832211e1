// Stands in for the game engine's GL error log.
package unnamed;

public final class GlDebug {
    private static final GlDebug INSTANCE = new GlDebug();
    public static boolean defaultMode;

    public static GlDebug instance() {
        return INSTANCE;
    }

    public boolean logError(String context) {
        return false;
    }
}
