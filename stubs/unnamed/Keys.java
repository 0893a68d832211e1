// Stands in for the game engine's start-up switches class.
package unnamed;

public final class Keys {
    public static boolean initOnLoad;
}
