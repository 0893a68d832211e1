// Stands in for the game engine's sprite class: interface sprites, cursors, the font class's images, and the login
// screen's sprites (blank placeholders drawn into the 2D raster GraphicsFrame).
package unnamed;

import com.solvonex.client.Client;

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

    public Sprite getFrame() {
        return this;
    }

    // Members the engine's font class calls
    public int maxHeight;
    public int offsetY;

    public void draw(int x, int y) {
    }

    public void drawAlpha(int x, int y, int alpha) {
    }

    // Members the login screen calls
    public Sprite() {
    }

    /** A blank placeholder of one flat colour. */
    public Sprite(int width, int height, int color) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
        java.util.Arrays.fill(pixels, color);
    }

    public void drawSprite(int x, int y) {
        for (int row = Math.max(y, GraphicsFrame.clipTop); row < Math.min(y + height, GraphicsFrame.clipBottom); row++) {
            for (int col = Math.max(x, GraphicsFrame.clipLeft); col < Math.min(x + width, GraphicsFrame.clipRight); col++) {
                int pixel = pixels[(row - y) * width + col - x];
                if (pixel != 0) {
                    GraphicsFrame.pixels[row * GraphicsFrame.width + col] = pixel;
                }
            }
        }
    }

    private boolean hovered(int x, int y) {
        Client client = Client.instance;
        return client.mouseX >= x && client.mouseY >= y && client.mouseX < x + width && client.mouseY < y + height;
    }

    /** Draws this (the hover sprite) while the mouse is over it, else the normal sprite. */
    public void drawButton(int x, int y, Sprite normal) {
        (hovered(x, y) ? this : normal).drawSprite(x, y);
    }

    /** Draws this while off, the other sprite while on. */
    public void drawToggle(int x, int y, Sprite on, boolean state) {
        (state ? on : this).drawSprite(x, y);
    }

    /** True when this tick's click landed on this sprite drawn at (x, y). */
    public boolean isClicked(int x, int y) {
        Client client = Client.instance;
        return client.clickButton == 1 && client.pressXSnapshot >= x && client.pressYSnapshot >= y
                && client.pressXSnapshot < x + width && client.pressYSnapshot < y + height;
    }

    /**
     * The remembered profiles under the login form: the list toggle at (x, y) and, while the list is open, this row
     * with each stored profile's name, select button (x + 23 + 76i, y + 32) and remove button (x + 70 + 76i, y + 22).
     */
    public void drawProfileList(int x, int y, Sprite toggle, Sprite slot, Sprite select,
            Sprite selectHover, Sprite remove, Sprite removeHover) {
        toggle.drawSprite(x, y);
        Client.smallFont.drawText("Saved profiles (" + ProfileStore.countStoredProfiles() + ")", x + 4, y + 13, 0xffffff, 0);
        if (!LoginScreen.profileListOpen) {
            return;
        }
        drawSprite(x, y + 18);
        String[] names = {ProfileStore.firstName, ProfileStore.secondName, ProfileStore.thirdName};
        for (int i = 0; i < 3; i++) {
            if (names[i].isEmpty()) {
                continue;
            }
            slot.drawSprite(x + 20 + 76 * i, y + 29);
            selectHover.drawButton(x + 23 + 76 * i, y + 32, select);
            removeHover.drawButton(x + 70 + 76 * i, y + 22, remove);
            Client.smallFont.drawText(names[i], x + 25 + 76 * i, y + 50, 0xffffff, 0);
        }
    }
}
