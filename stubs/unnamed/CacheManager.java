package unnamed;

/**
 * Stand-in for netty's package-private io.netty.buffer.PoolArena as Chunk and RecencyList use it: clock.now()
 * is the parent allocator's cache of the calling thread, getLock is findSubpagePoolHead (the pool-list head for
 * an element size, also the lock for it), release and releaseChunk are destroyChunk and freeChunk, which
 * depend on the kind of memory the concrete arena holds.
 */
public abstract class CacheManager {
    /** The parent allocator as the chunks see it: now() returns the calling thread's cache. */
    public interface ThreadCaches {
        Object now();
    }

    public final ThreadCaches clock;
    private final ChunkNode[] tinyHeads = new ChunkNode[512 >>> 4];
    private final ChunkNode[] smallHeads;

    protected CacheManager(ThreadCaches clock, int pageSize) {
        this.clock = clock;
        smallHeads = new ChunkNode[Integer.numberOfTrailingZeros(pageSize) - 9];
        for (int i = 0; i < tinyHeads.length; i++) {
            tinyHeads[i] = new ChunkNode(pageSize);
        }
        for (int i = 0; i < smallHeads.length; i++) {
            smallHeads[i] = new ChunkNode(pageSize);
        }
    }

    public ChunkNode getLock(int elemSize) {
        if (elemSize < 512) {
            return tinyHeads[elemSize >>> 4];
        }
        int tableIdx = 0;
        for (int size = elemSize >>> 10; size != 0; size >>>= 1) {
            tableIdx++;
        }
        return smallHeads[tableIdx];
    }

    public abstract void release(Chunk chunk);

    public abstract void releaseChunk(Chunk chunk);
}
