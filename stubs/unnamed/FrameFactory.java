// Stands in for the game engine's lookup of animated scene object definitions by id and variant.
package unnamed;

public final class FrameFactory {
    public static SequenceFrameLoader create(int id, int variant) {
        return SequenceFrameLoader.forId(id);
    }
}
