// Stands in for the game engine's GL buffer id allocator (also called GlBuffers in the patched files).
package unnamed;

import java.nio.IntBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL15;

public final class BufferPool {
    public static int[] allocate(int count) {
        IntBuffer ids = BufferUtils.createIntBuffer(count);
        GL15.glGenBuffers(ids);
        int[] result = new int[count];
        ids.get(result);
        return result;
    }
}
