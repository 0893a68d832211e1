// Stands in for the game engine's cached shaded triangle record.
package unnamed;

public final class ModelPiece {
    public ModelPiece next;
    public int priority;

    public ModelPiece(int key, float x0, float y0, float z0, float x1, float y1, float z1, float x2, float y2, float z2, float shade0, float shade1, float shade2, int color0, int color1, int color2, int alpha0, int alpha1, int alpha2) {
        this.priority = alpha0;
    }
}
