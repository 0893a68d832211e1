// Stands in for the game engine's GL texture renderer.
package unnamed;

public final class ModelRenderer2 {
    public static final ModelRenderer2 renderer = new ModelRenderer2();
    public static final ModelRenderer2 dirtyTracker = renderer;

    public void flush() {
    }

    public void markDirty(int x, int y) {
    }

    public static boolean isPending(int id) {
        return false;
    }

    public static int blendTexture(boolean blend, int textureId, int[] palette, int[] origins, int frameCount, int opacity, boolean mipmap, int id) {
        return textureId;
    }

    public static int renderTexture(int[] palette, int[] origins, int frameCount, int opacity, boolean mipmap, int id) {
        return 0;
    }
}
