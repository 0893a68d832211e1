// Stands in for the game engine's animation sequence definition class (also called IdCodec in the patched files).
package unnamed;

public final class Animation {
    public static Animation[] animations;
    public int frameCount;
    public int[] primaryFrames;
    public int loopOffset;
    public int resetOnMove;

    public int getFrameDuration(int frame) {
        return 0;
    }
}
