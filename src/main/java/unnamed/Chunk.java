/*
 * Implements a buddy allocator over a binary tree kept in the levelOfBits byte array. Each entry
 * holds the shallowest depth at which its subtree still has a free node, or maxOrder+1 once the
 * node is taken. Requests of at least one leaf take a whole node at a depth derived from their
 * size. Smaller requests take a leaf and record it in a ChunkNode, whose result carries a block
 * slot in the high 32 bits. free() and the submit methods decode these packed longs. root counts
 * free bytes and is read under the owner's monitor by usage(), freeBytes() and toString().
 */
package unnamed;

import io.netty.buffer.PoolChunkMetric;

public final class Chunk implements PoolChunkMetric {
    /**
     * Equals 31, so log2(v) below returns floor(log2 v) for a positive int.
     */
    private static final int MAX_ORDER_BITS = Long.SIZE / 2 - 1;

    public final CacheManager owner;
    public final Object lock;
    public final boolean isEmpty;

    public final int index;
    /**
     * Entries 1 to 2*size-1 form the tree, and entry 0 is unused. The root is id 1, and ids 2^k to
     * 2^(k+1)-1 sit at depth k.
     */
    private final byte[] levelOfBits;
    /**
     * Never changes after construction, so it always gives a node's own depth, even after
     * levelOfBits marks the node used.
     */
    private final byte[] levelOfBitsRev;
    private final ChunkNode[] nodes;

    private final int notLowMask;
    private final int lowMask;

    /**
     * Used as the byte size exponent of one leaf when allocateNode maps a request size to a tree
     * depth.
     */
    private final int fullOffset;
    private final int maxOrder;
    private final int offset;
    private final int maxSize;
    private final int size;
    private final byte rootHeight;
    private int root;


    public RecencyList chunkList;


    public Chunk prev;
    public Chunk next;

    public Chunk(
            CacheManager owner,
            Object lock,
            int chunkSize,
            int maxPageSizeBits,
            int fullOffset,
            int offset,
            int index
    ) {
        isEmpty = false;
        this.owner = owner;
        this.lock = lock;
        // lowMask is the leaf size in bytes, and notLowMask keeps only the bits at or above it.
        // This lets allocate() test for requests of at least one leaf with a single AND.
        lowMask = chunkSize;
        maxOrder = maxPageSizeBits;
        this.fullOffset = fullOffset;
        this.offset = offset;
        this.index = index;
        rootHeight = (byte) (maxOrder + 1);
        // Exponent of the whole chunk. chunkSize(id) shifts by it minus the node's depth.
        maxSize = log2(offset);
        notLowMask = ~(chunkSize - 1);
        // root starts as the full byte count and shrinks as nodes are handed out.
        root = offset;

        assert maxOrder < MAX_ORDER_BITS - 1 : "maxOrder should be < " + (MAX_ORDER_BITS - 1) + ", but is: " + maxOrder;

        size = 1 << maxOrder;
        levelOfBits = new byte[size << 1];
        levelOfBitsRev = new byte[levelOfBits.length];

        int pos = 1;
        for (int level = 0; level <= maxOrder; level++) {
            int count = 1 << level;

            for (int j = 0; j < count; j++) {
                levelOfBits[pos] = (byte) level;
                levelOfBitsRev[pos] = (byte) level;

                pos++;
            }
        }

        nodes = newNodeArray(size);
    }

    /**
     * An empty chunk has no tree or node array. root stays 0, so its usage reads 100 and its
     * free bytes 0.
     */
    public Chunk(CacheManager owner, Object lock, int offset, int index) {
        isEmpty = true;
        this.owner = owner;
        this.lock = lock;
        this.index = index;
        this.levelOfBits = null;
        this.levelOfBitsRev = null;
        this.nodes = null;
        this.notLowMask = 0;
        this.lowMask = 0;
        this.fullOffset = 0;
        this.maxOrder = 0;
        this.rootHeight = (byte) (maxOrder + 1);
        this.offset = offset;
        this.maxSize = log2(this.offset);
        this.size = 0;
    }

    private ChunkNode[] newNodeArray(int size) {
        return new ChunkNode[size];
    }

    @Override
    public int usage() {
        int root;
        synchronized (owner) {
            root = this.root;
        }
        return getUsagePercent(root);
    }

    private int getUsagePercent(int root) {
        if (root == 0) return 100;
        // The long cast keeps root*100 from overflowing int. With offset 16384 and root 4096, free
        // is 25 and usage is 75.
        int free = (int) ((long) root * 100 / offset);
        // A small nonzero remainder such as root 100 rounds to 0%, so this reports 99 to keep a
        // chunk with any free bytes below 100.
        if (free == 0) return 99;
        return 100 - free;
    }

    public long allocate(int requestCapacity) {
        if ((requestCapacity & notLowMask) != 0) { // >= chunkSize
            return allocateNode(requestCapacity);
        } else {
            return allocateSubtree(requestCapacity);
        }
    }

    /**
     * Despite its name, this only propagates upward. Each parent takes the smaller value of its
     * two children, so it reflects the shallowest free depth below it.
     */
    private void freeNode(int id) {
        while (id > 1) {
            int parentId = id >>> 1;

            byte val1 = getLevel(id);
            byte val2 = getLevel(id ^ 1);

            byte val = val1 < val2 ? val1 : val2;

            setLevel(parentId, val);

            id = parentId;
        }
    }

    /**
     * d starts one past id's depth and is decremented before each comparison, so it always equals
     * the depth of the current id. When both siblings are wholly free at that depth, the parent
     * becomes wholly free at d-1.
     */
    private void freeSubtree(int id) {
        int d = getLevelRev(id) + 1;

        while (id > 1) {
            int parentId = id >>> 1;

            byte val1 = getLevel(id);
            byte val2 = getLevel(id ^ 1);

            if (val1 == --d && val2 == d) {
                setLevel(parentId, (byte) (d - 1));
            } else {
                byte val = val1 < val2 ? val1 : val2;
                setLevel(parentId, val);
            }

            id = parentId;
        }
    }

    /**
     * initial masks off ids below 2^d, so a zero result means the node is still shallower than d.
     * The descent goes to the left child and switches to the sibling when the left subtree cannot
     * supply depth d. It returns -1 at once when the root's value shows that no node at depth d is
     * free.
     */
    private int findFreeNode(int d) {
        int id = 1;

        int initial = -(1 << d);

        byte val = getLevel(id);

        if (val > d) {
            return -1;
        }

        while (val < d || (id & initial) == 0) {

            id <<= 1;
            val = getLevel(id);

            if (val > d) {
                id ^= 1;
                val = getLevel(id);
            }
        }

        val = getLevel(id);

        assert val == d && (id & initial) == 1 << d : String.format("val = %d, id & initial = %d, d = %d",
                val, id & initial, d);

        // The found node is marked used, and freeNode then pushes the change up so ancestors no
        // longer offer this space.
        setLevel(id, rootHeight);

        freeNode(id);

        return id;
    }

    private long allocateNode(int requestCapacity) {
        // Example: maxOrder 11, fullOffset 13 and a request of 16384 give log2 14 and depth
        // 11-(14-13) = 10, a node of two leaves. The result is the bare id, so its high word, the
        // slot, is 0.
        int d = maxOrder - (log2(requestCapacity) - fullOffset);

        int id = findFreeNode(d);
        if (id < 0) return id;

        root -= chunkSize(id);

        return id;
    }

    private long allocateSubtree(int requestCapacity) {
        // Sub-leaf work is serialized on a per-size lock from the owner, not on the owner itself.
        ChunkNode lock = owner.getLock(requestCapacity);

        synchronized (lock) {
            int maxOrder = this.maxOrder;

            int d = maxOrder;
            int id = findFreeNode(d);
            if (id < 0) return id;

            ChunkNode[] nodes = this.nodes;
            // Each sub-leaf allocation reserves a whole leaf from the tree, so lowMask bytes are
            // taken off root.
            int size = this.lowMask;

            root -= size;

            // Leaf ids run from size to 2*size-1, and toIndex maps them to array slots 0 to
            // size-1.
            int index = toIndex(id);

            ChunkNode node = nodes[index];
            // A ChunkNode is created once per leaf slot and reset on later reuse of the same leaf.
            if (node == null) {
                node = new ChunkNode(lock, this, id, chunkOffset(id), size, requestCapacity);
                nodes[index] = node;
            } else {
                node.reset(lock, requestCapacity);
            }

            return node.getResult();
        }
    }

    public void free(long result) {
        int id = toNodeIndex(result);
        int bitIndex = toOffsetIndex(result);

        // A nonzero high word means a block inside a ChunkNode. If remove returns true, the method
        // returns early and the leaf stays allocated. Otherwise control falls through to free the
        // whole leaf.
        if (bitIndex != 0) {
            ChunkNode node = nodes[toIndex(id)];

            assert node != null && node.active;

            ChunkNode lock = this.owner.getLock(node.blockSize);

            synchronized (lock) {
                // The top two bits of the slot word are masked off before the slot is used, here
                // and in submitRange.
                if (node.remove(lock, bitIndex & 0x3FFFFFFF)) {
                    return;
                }
            }
        }

        root += chunkSize(id);

        // Restoring the node's own depth marks it wholly free again before freeSubtree updates its
        // ancestors.
        setLevel(id, getLevelRev(id));

        freeSubtree(id);
    }

    public void submitAlloc(ChunkSubmitter submitter, long result, int requestCapacity) {
        int id = toNodeIndex(result);
        int bitIndex = toOffsetIndex(result);
        if (bitIndex == 0) {
            byte val = getLevel(id);
            assert val == rootHeight : String.valueOf(val);
            // The reported offset adds this chunk's index to the node's byte offset, and the size
            // passed is the full node size, not the request.
            submitter.submit(this, result, chunkOffset(id) + index, requestCapacity, chunkSize(id), owner.clock.now());
        } else {
            submitRange(submitter, result, bitIndex, requestCapacity);
        }
    }

    public void submitFree(ChunkSubmitter submitter, long result, int requestCapacity) {
        submitRange(submitter, result, toOffsetIndex(result), requestCapacity);
    }

    private void submitRange(ChunkSubmitter submitter, long result, int bitIndex, int requestCapacity) {
        int id = toNodeIndex(result);
        assert bitIndex != 0;
        ChunkNode node = nodes[toIndex(id)];
        assert node.active;
        assert requestCapacity <= node.blockSize;
        // For block slot s the offset is the leaf offset plus s*blockSize plus index. Example: a
        // leaf at 8192, blockSize 512 and s 3 give 9728+index.
        submitter.submit(this, result, chunkOffset(id) + (bitIndex & 0x3FFFFFFF) * node.blockSize + index, requestCapacity, node.blockSize, owner.clock.now());
    }

    private byte getLevel(int id) {
        return this.levelOfBits[id];
    }

    private void setLevel(int id, byte val) {
        this.levelOfBits[id] = val;
    }

    private byte getLevelRev(int id) {
        return levelOfBitsRev[id];
    }

    private static int log2(int val) {
        return MAX_ORDER_BITS - Integer.numberOfLeadingZeros(val);
    }

    private int chunkSize(int id) {
        // Example: maxSize 14 and depth 2 give 1<<12, 4096 bytes.
        return 1 << maxSize - getLevelRev(id);
    }

    private int chunkOffset(int id) {
        // XOR with 2^depth gives the node's position within its level. Example: id 5 at depth 2 is
        // position 1, so its offset is one node size.
        int shift = 1 << getLevelRev(id);
        int shiftedId = id ^ shift;
        return shiftedId * chunkSize(id);
    }

    /**
     * Valid only for leaf ids, which have exactly the size bit set.
     */
    private int toIndex(int id) {
        return id ^ size;
    }

    private static int toNodeIndex(long result) {
        return (int) result;
    }

    private static int toOffsetIndex(long result) {
        return (int) (result >>> Integer.SIZE);
    }

    @Override
    public int chunkSize() {
        // Returns the total byte count (offset), not the leaf size passed to the constructor.
        return offset;
    }

    @Override
    public int freeBytes() {
        int root;
        synchronized (owner) {
            root = this.root;
        }
        return root;
    }

    @Override
    public String toString() {
        int root;
        synchronized (owner) {
            root = this.root;
        }
        return "Chunk(" +
                Integer.toHexString(System.identityHashCode(this)) +
                ": " + getUsagePercent(root) + "%" +
                ", " + (offset - root) + '/' + offset +
                ')';
    }

    public void release() {
        owner.releaseChunk(this);
    }
}
