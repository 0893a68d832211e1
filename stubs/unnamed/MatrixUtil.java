// Stands in for the game engine's GL matrix helpers.
package unnamed;

import java.nio.FloatBuffer;

import org.lwjgl.BufferUtils;

public final class MatrixUtil {
    public static FloatBuffer toFloatBuffer(float... values) {
        FloatBuffer buffer = BufferUtils.createFloatBuffer(values.length);
        buffer.put(values).flip();
        return buffer;
    }
}
