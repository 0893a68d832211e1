// Stands in for the game engine's debug text of nested arrays.
package unnamed;

import java.util.Arrays;

public final class ArrayFormatter {
    public static String format(int[][] values) {
        return Arrays.deepToString(values);
    }
}
