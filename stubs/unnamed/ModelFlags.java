// Stands in for the game engine's model colour flag table.
package unnamed;

public final class ModelFlags {
    public static boolean isSet(int color) {
        return false;
    }
}
