// Stands in for the game engine's GL buffer release queue.
package unnamed;

import it.unimi.dsi.fastutil.ints.IntList;

public final class ModelFlusher {
    public static int primaryTag;
    public static int secondaryTag;
    public static int tertiaryTag;
    public static int quaternaryTag;

    public static void flushIds(int tag, IntList ids) {
    }

    public static void flushAll(IntList ids) {
    }
}
