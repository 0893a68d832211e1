// Stands in for the game engine's model render position record.
package unnamed;

public final class Coordinates {
    public Coordinates(int z0123, int x123, int z456, int y456, int x789, int z789, float f1, float y123, float y789) {
    }
}
