// Stands in for the game engine's interface component definition class.
package unnamed;

public class ComponentStats {
    public int width;
    public int height;
    public int scrollHeight;

    /**
     * Returns a new blank definition on every call, so changes made through one result are not
     * seen by the next.
     */
    public static ComponentStats forId(int id) {
        return new ComponentStats();
    }

    public void setChildCount(int count) {
    }

    public void setChild(int index, int kind, int valueA, int valueB) {
    }

    public static void addSpacer(int id, int width) {
    }

    public static void addBox(int id, int opacity, int color, boolean filled, int width, int height, int borderThickness) {
    }

    public static void addLabel(int id, int space, int shadow, int color, int opacity, int font, int lines, int maxWidth, String text, boolean active) {
    }

    public static void addButton(int id, int active, int page, int secondaryId, int width, String text) {
    }

    public static void addSecondary(int id, int value, int linkId) {
    }

    public static void addSprite(int id, int sprite, String text, int config, int type, int width, int height) {
    }

    public static void addTextLine(int id, int textSize, String text, int color, int textPosition, boolean override, boolean shadow) {
    }

    public static void addRect(int id, int width, int border, int color, int strokeColor, int alpha, int height, int thickness, int strokeWidth, int size) {
    }
}
