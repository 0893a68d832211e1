package unnamed;

import io.netty.buffer.PoolChunkListMetric;

/** Stand-in for netty's io.netty.buffer.PoolChunkListMetric: getMinSize is minUsage, getMaxSize maxUsage. */
public interface SizeBounds extends PoolChunkListMetric {
    int getMinSize();

    int getMaxSize();

    @Override
    default int minUsage() {
        return getMinSize();
    }

    @Override
    default int maxUsage() {
        return getMaxSize();
    }
}
