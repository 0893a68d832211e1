// Stands in for the game engine's GL vertex buffer builder base class (also called GpuBufferBuilder in the patched files).
package unnamed;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import org.lwjgl.BufferUtils;

public abstract class ModelBase {
    protected FloatBuffer vertexPositions;
    protected ByteBuffer colors;
    protected FloatBuffer uvs;

    protected void prepare() {
        if (vertexPositions == null) {
            vertexPositions = BufferUtils.createFloatBuffer(1 << 20);
            colors = BufferUtils.createByteBuffer(1 << 20);
            uvs = BufferUtils.createFloatBuffer(1 << 20);
        }
        vertexPositions.clear();
        colors.clear();
        uvs.clear();
    }

    protected void draw(int vertexBuffer, int colorBuffer, int uvBuffer, boolean textured, boolean alpha, boolean dynamic, int count) {
    }

    protected void bindBuffers(int vertexBuffer, int colorBuffer, int uvBuffer, boolean textured, int usage) {
    }
}
