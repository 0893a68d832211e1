package unnamed;

/**
 * Stand-in for netty's package-private io.netty.buffer.PoolSubpage as Chunk uses it: one page of a chunk cut
 * into equal elements, tracked by a bitmap and linked into the pool list of its element size. getResult is
 * allocate, remove is free, reset is init, active is doNotDestroy, blockSize is elemSize. A node made with
 * the page size alone is the head of such a pool list.
 */
public final class ChunkNode {
    private final int memoryMapIdx;
    private final int pageSize;
    private final long[] bitmap;

    ChunkNode prev;
    ChunkNode next;

    public boolean active;
    public int blockSize;
    private int maxNumElems;
    private int bitmapLength;
    private int nextAvail;
    private int numAvail;

    ChunkNode(int pageSize) {
        memoryMapIdx = -1;
        blockSize = -1;
        this.pageSize = pageSize;
        bitmap = null;
        prev = this;
        next = this;
    }

    public ChunkNode(ChunkNode head, Chunk chunk, int memoryMapIdx, int runOffset, int pageSize, int elemSize) {
        this.memoryMapIdx = memoryMapIdx;
        this.pageSize = pageSize;
        bitmap = new long[pageSize >>> 10]; // pageSize / 16 / 64
        reset(head, elemSize);
    }

    public void reset(ChunkNode head, int elemSize) {
        active = true;
        blockSize = elemSize;
        if (elemSize != 0) {
            maxNumElems = numAvail = pageSize / elemSize;
            nextAvail = 0;
            bitmapLength = (maxNumElems + 63) >>> 6;
            for (int i = 0; i < bitmapLength; i++) {
                bitmap[i] = 0;
            }
        }
        addToPool(head);
    }

    /** Returns the handle of a free element, or -1 when none is left. */
    public long getResult() {
        if (blockSize == 0) {
            return toHandle(0);
        }
        if (numAvail == 0 || !active) {
            return -1;
        }
        int bitmapIdx = nextAvail >= 0 ? nextAvail : findNextAvail();
        nextAvail = -1;
        bitmap[bitmapIdx >>> 6] |= 1L << (bitmapIdx & 63);
        if (--numAvail == 0) {
            removeFromPool();
        }
        return toHandle(bitmapIdx);
    }

    /** Frees an element; returns false when the page is wholly free and left the pool, so the caller frees it. */
    public boolean remove(ChunkNode head, int bitmapIdx) {
        if (blockSize == 0) {
            return true;
        }
        bitmap[bitmapIdx >>> 6] ^= 1L << (bitmapIdx & 63);
        nextAvail = bitmapIdx;
        if (numAvail++ == 0) {
            addToPool(head);
            return true;
        }
        if (numAvail != maxNumElems || prev == next) {
            // Still in use, or the only page in the pool: keep it.
            return true;
        }
        active = false;
        removeFromPool();
        return false;
    }

    private void addToPool(ChunkNode head) {
        prev = head;
        next = head.next;
        next.prev = this;
        head.next = this;
    }

    private void removeFromPool() {
        prev.next = next;
        next.prev = prev;
        next = null;
        prev = null;
    }

    private int findNextAvail() {
        for (int i = 0; i < bitmapLength; i++) {
            long bits = bitmap[i];
            if (~bits != 0) {
                int val = (i << 6) | Long.numberOfTrailingZeros(~bits);
                return val < maxNumElems ? val : -1;
            }
        }
        return -1;
    }

    private long toHandle(int bitmapIdx) {
        return 0x4000000000000000L | (long) bitmapIdx << 32 | memoryMapIdx;
    }
}
