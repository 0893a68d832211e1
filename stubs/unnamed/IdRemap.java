// Stands in for the game engine's id remapping table.
package unnamed;

public final class IdRemap {
    public static int remap(int id) {
        return id;
    }
}
