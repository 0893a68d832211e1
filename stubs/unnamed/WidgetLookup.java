// Stand-in for the game engine's interface sprite lookup (plain body).
package unnamed;

import java.awt.Image;

public final class WidgetLookup {
    public static Image backgroundImage;

    public static Sprite get(int id) {
        return null;
    }

    private static final java.util.Map<Integer, Sprite> sprites = new java.util.HashMap<>();

    /** Blank placeholders, sized as the login screen lays them out. */
    public static Sprite getSprite(int id) {
        return sprites.computeIfAbsent(id, key -> switch (key) {
            case 414 -> new Sprite(765, 503, 0x1c1c24);
            case 997, 1061 -> new Sprite(300, 260, 0x2a2a34);
            case 998 -> new Sprite(246, 30, 0x3a3a46);
            case 999 -> new Sprite(246, 30, 0x4a4a58);
            // The saved-profiles toggle ends where the list row starts (18 px down), above the remove buttons;
            // the row holds the 30 px slots drawn 29 px below the toggle.
            case 1000 -> new Sprite(246, 18, 0x4a4a58);
            case 1001 -> new Sprite(246, 41, 0x3a3a46);
            case 127, 129 -> new Sprite(246, 42, 0x5a4a2a);
            case 128 -> new Sprite(246, 42, 0x6a5a3a);
            case 438, 440, 442 -> new Sprite(650, 22, 0x3a3a46);
            case 416, 418, 420 -> new Sprite(650, 22, 0x2a2a34);
            case 1062 -> new Sprite(152, 30, 0x5a4a2a);
            case 1063 -> new Sprite(152, 30, 0x6a5a3a);
            case 446 -> new Sprite(70, 30, 0x2a2a34);
            case 1002 -> new Sprite(64, 24, 0x3a3a46);
            case 448 -> new Sprite(64, 24, 0x4a4a58);
            case 300, 301 -> new Sprite(10, 10, key == 300 ? 0x802020 : 0xa03030);
            case 450, 452, 519, 521, 523 -> new Sprite(15, 15, key == 523 || key == 452 ? 0x40a040 : 0x505060);
            default -> new Sprite(32, 32, 0x505060);
        });
    }
}
