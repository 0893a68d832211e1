// Stands in for the game engine's renderer settings and GL context holder.
package unnamed;

public final class ClientConfig {
    private static final ClientConfig INSTANCE = new ClientConfig();
    public static boolean useRenderer;
    public static boolean glEnabled;
    public static boolean queueEnabled;
    public static boolean overlayEnabled;
    public static boolean pickingPassReady;
    public static boolean shadowPassReady;
    public static boolean useLargeShadowMap;
    public static float renderScale = 1f;
    public static float scale = 1f;
    public boolean fogEnabled;

    public static ClientConfig getInstance() {
        return INSTANCE;
    }

    public static ClientConfig getRenderContext() {
        return INSTANCE;
    }

    public static ClientConfig getLogger() {
        return INSTANCE;
    }

    /**
     * Fixed at 0 in this stub, as is getWindowHeight, so no real window size is read.
     */
    public static int getWindowWidth() {
        return 0;
    }

    public static int getWindowHeight() {
        return 0;
    }

    /**
     * These GL and drawing calls have empty bodies here, so nothing is bound or drawn.
     */
    public static void bindTexture(int textureId) {
    }

    public static void setBlendMode(int src, int dst) {
    }

    public static void resetScene() {
    }

    public void renderGlyph(byte[] pixels, int x, int y, int width, int height, int color, char glyph, SpriteFont font, boolean alpha, Object target) {
    }

    public void logError(String message) {
    }

    public void log(String message) {
    }

    public void resetState() {
    }
}
