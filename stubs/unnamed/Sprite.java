// Stands in for the game engine's sprite class.
package unnamed;

public class Sprite {
    public int width;
    public int height;
    public int[] pixels;
    public String name;

    public Sprite(int width, int height) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public Sprite(Archive archive, String name, int index, byte[] data) {
        this(0, 0);
        this.name = name;
    }

    public Sprite copy() {
        Sprite copy = new Sprite(width, height);
        System.arraycopy(pixels, 0, copy.pixels, 0, pixels.length);
        return copy;
    }

    public Sprite flip() {
        Sprite flipped = new Sprite(width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                flipped.pixels[y * width + x] = pixels[y * width + width - 1 - x];
            }
        }
        return flipped;
    }
}
