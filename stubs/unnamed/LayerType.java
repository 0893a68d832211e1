// Stands in for the game engine's interface layer sizes.
package unnamed;

public enum LayerType {
    MAIN(512, 334),
    TAB(190, 261);

    private final int width;
    private final int height;

    LayerType(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
