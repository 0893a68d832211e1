// Stand-in for the game engine's interface sprite lookup (plain body).
package unnamed;

import java.awt.Image;

public final class WidgetLookup {
    public static Image backgroundImage;

    public static Sprite get(int id) {
        return null;
    }

    public static AtlasFilter getSprite(int id) {
        return null;
    }
}
