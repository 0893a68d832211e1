package unnamed;

import io.netty.buffer.PoolChunkMetric;

/** Stand-in for netty's io.netty.buffer.PoolChunkMetric: getNumFreeChunks is usage, getOffset chunkSize, getHandle freeBytes. */
public interface ChunkInfo extends PoolChunkMetric {
    int getNumFreeChunks();

    int getOffset();

    int getHandle();

    @Override
    default int usage() {
        return getNumFreeChunks();
    }

    @Override
    default int chunkSize() {
        return getOffset();
    }

    @Override
    default int freeBytes() {
        return getHandle();
    }
}
