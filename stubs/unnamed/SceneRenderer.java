// Stands in for the game engine's GL scene renderer (also called ShadowScene in the patched files).
package unnamed;

public final class SceneRenderer {
    public static void setupShadowProjection(boolean shadows, boolean dynamic) {
    }

    public static void renderShadowScene(boolean dynamic) {
    }
}
