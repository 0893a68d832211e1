// Stand-in for the game engine's version numbers.
package unnamed;

public final class ClientVersion {
    public static final int major = 35;
    public static final int minor = 0;
}
