// Stands in for the game engine's GL render context class.
package unnamed;

public final class RenderEngine {
    private static final RenderEngine INSTANCE = new RenderEngine();
    public static int cacheBudget;
    public static boolean supported;
    public static boolean disabled;

    public static RenderEngine getInstance() {
        return INSTANCE;
    }

    public static void bindTexture(int textureId) {
    }

    public void checkGlError(String context) {
    }

    public void restoreViewport() {
    }

    public static RenderEngine errorLog() {
        return INSTANCE;
    }

    public void logError(String message) {
    }
}
