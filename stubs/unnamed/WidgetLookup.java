// Stand-in for the game engine's interface sprite lookup (plain body).
package unnamed;

import java.awt.Image;

public final class WidgetLookup {
    public static Image backgroundImage;
}
