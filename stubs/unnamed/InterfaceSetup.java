// Stands in for the game engine's built-in interface set-up.
package unnamed;

public final class InterfaceSetup {
    public static void initialize() {
    }
}
