// Stands in for the game engine's GL render context class.
package unnamed;

public final class RenderEngine {
    private static final RenderEngine INSTANCE = new RenderEngine();
    public static int cacheBudget;
    public static boolean supported;
    public static boolean disabled;

    public static RenderEngine errorLog() {
        return INSTANCE;
    }

    public void logError(String message) {
    }
}
