// Stand-in for the game engine's sprite archive: blank placeholder images.
package unnamed;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * Returns a new transparent blank ImageIcon per call, sized by id.
 */
public final class SpriteLoader {
    public static void init() {
    }

    public static ImageIcon get(int id) {
        return switch (id) {
            case 880 -> blank(502, 300);
            case 996 -> blank(21, 21);
            case 902, 903 -> blank(150, 30);
            case 980, 981 -> blank(15, 15);
            case 988, 283 -> blank(100, 20);
            default -> blank(44, 43);
        };
    }

    private static ImageIcon blank(int width, int height) {
        return new ImageIcon(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
    }
}
