// Stands in for the game engine's GL scene renderer (also called ShadowScene in the patched files).
package unnamed;

public final class SceneRenderer {
    public static void setupShadowProjection(boolean shadows, boolean dynamic) {
    }

    public static void renderShadowScene(boolean dynamic) {
    }

    public static void drawModel(long key, int x, int y, int z, int rotX, int rotY, int rotZ, CachedModel model, float scaleX, float scaleY, float scaleZ) {
    }

    public static void drawModelAt(long key, int x, int y, float z, int rotX, int rotY, int rotZ, CachedModel model, float scaleX, float scaleY, float scaleZ) {
    }
}
