// Stands in for the game engine's model class.
package unnamed;

public class ModelDefData {
    public static int viewSize;
    public static float[] sharedX;
    public static float[] sharedY;
    public static float[] sharedZ;
    public int faceCount;
    public int[] faceType;
    public int[] faceTransparency;
    public int[] faceColor;
    public int[] faceMaterial;
    public int[] faceOffset;
    public int[] vertA;
    public int[] vertB;
    public int[] vertC;
    public int[] colorA;
    public int[] colorB;
    public int[] colorC;
    public int[] texIds;
    public int[] texDepths;
    public int[] texCount;
    public float[][] uvCoordinates;
    public int animSpeed;
    public boolean modelFlag;
    public boolean noCulling;

    public static ModelDefData create(int id, int flags) {
        return null;
    }

    public float getX(int vertex) {
        return 0;
    }

    public float getY(int vertex) {
        return 0;
    }

    public float getZ(int vertex) {
        return 0;
    }

    public int getTextureId(int face) {
        return faceMaterial == null ? -1 : faceMaterial[face];
    }

    public void releaseVertices() {
    }

    public void releaseColors() {
    }

    public void releaseFlags() {
    }

    public void recolor(int from, int to) {
    }

    public void addRecolor(int color) {
    }

    public void normalize() {
    }

    public void setLighting(int ambient, int contrast, int x, int y, int z, boolean flat) {
    }

    public ModelDefData copy(boolean shareColors) {
        return this;
    }

    public void build() {
    }
}
