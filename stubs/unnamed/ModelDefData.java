// Stands in for the game engine's model class.
package unnamed;

public class ModelDefData {
    public static int viewSize;
    public boolean modelFlag;
    public boolean noCulling;

    public static ModelDefData create(int id, int flags) {
        return null;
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
