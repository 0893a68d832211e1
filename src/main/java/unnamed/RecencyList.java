package unnamed;

import io.netty.buffer.PoolChunkListMetric;
import io.netty.util.internal.StringUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A doubly-linked list of chunks whose usage lies within this list's bounds.
 * <p>
 * Chunks move to the parent list when their usage grows too high and to the next list when it falls too low.
 */
public final class RecencyList implements PoolChunkListMetric {

    /**
     * A convenience; there must only be one empty iterator.
     */
    private static final Iterator emptyIterator = Collections.emptyList().iterator();

    /**
     * A handle to the cache manager.
     */
    private final CacheManager lock;

    /**
     * Which chunk list we will move nodes to when they reach maxSize usage.
     */
    private final RecencyList parent;

    /**
     * The minimum allowable usage percent.
     */
    private final int minSize;

    /**
     * The maximum allowable usage percent.
     */
    private final int maxSize;

    /**
     * The largest allocation size this list accepts.
     */
    private final int size;

    /**
     * The head entry.
     */
    private Chunk head;

    /**
     * A handle of the next chunk list.
     */
    private RecencyList next;

    /**
     * The entry size limit is derived from minSize. For example, minSize 25 with percentPrevious
     * 1000 gives a limit of 1000 * 75 / 100 = 750.
     */
    public RecencyList(CacheManager lock, RecencyList parent, int minSize, int maxSize, int percentPrevious) {
        assert minSize <= maxSize;

        this.lock = lock;
        this.parent = parent;
        this.minSize = minSize;
        this.maxSize = maxSize;
        this.size = scaleByPercent(minSize, percentPrevious);
    }

    /**
     * A value of 0 counts as 1, so the limit never reaches percentPrevious. A value of 100 or more
     * gives 0. The long product keeps large percentPrevious values from overflowing.
     */
    private static int scaleByPercent(int maxFree, int percentPrevious) {
        maxFree = atLeastOne(maxFree);

        return maxFree == 100 ? 0 : (int) (((long) percentPrevious * (100L - maxFree)) / 100L);
    }

    /**
     * Set the chunk list below this one.
     * Can be null.
     */
    public void setNext(RecencyList a) {
        // Each list can be linked to its next list only once.
        assert next == null;

        next = a;
    }

    /**
     * An allocation has been requested for the hinted size.
     */
    public boolean insert(ChunkSubmitter buffer, int requestCapacity, int size) {
        // An empty list or an oversized request fails right away, so the caller can try another
        // list.
        if (head == null || size > this.size) {
            return false;
        }

        long handle;
        Chunk node = head;

        // This walks from the head towards the tail through next links until one chunk yields a
        // non-negative handle.
        while ((handle = node.allocate(size)) < 0L) {
            if ((node = node.next) == null) {
                return false;
            }
        }

        node.submitAlloc(buffer, handle, requestCapacity);

        // Once the chunk's usage reaches maxSize, it leaves this list. The parent may pass it
        // further up.
        if (node.usage() >= maxSize) {
            unlink(node);

            parent.add(node);
        }

        return true;
    }

    /**
     * A deallocation has been ordered for the handle in the chunk.
     */
    public boolean update(Chunk a, long handle) {
        a.free(handle);

        // A chunk whose usage falls below minSize is unlinked before being demoted. If no
        // lower list accepts it, it stays in no list.
        if (a.usage() < minSize) {

            unlink(a);

            return pushDown(a);
        }

        return true;
    }

    /**
     * A demotion has been ordered on the given chunk list.
     */
    private boolean demote(Chunk a) {
        // Callers pass only chunks that are below this list's upper bound.
        assert a.usage() < maxSize;

        if (a.usage() < minSize) {
            return pushDown(a);
        } else {
            pushHead(a);

            return true;
        }
    }

    private boolean pushDown(Chunk a) {

        // The lowest list has no next list. Only a chunk with zero usage may arrive here,
        // and the false result tells the caller it was not placed.
        if (next == null) {
            assert a.usage() == 0;

            return false;
        } else {
            return next.demote(a);
        }
    }

    /**
     * Insert this chunk, passing it on to the parent list if its usage is too high.
     */
    public void add(Chunk a) {

        if (a.usage() >= maxSize) {

            parent.add(a);
        } else {

            pushHead(a);
        }
    }

    /**
     * Unconditional insert at the head.
     */
    public void pushHead(Chunk a) {
        // chunkList records the owning list, prev is the previous node and next is the
        // next node.
        a.chunkList = this;
        if (head == null) {

            head = a;

            a.prev = null;
            a.next = null;
        } else {

            a.prev = null;
            a.next = head;

            head.prev = a;

            head = a;
        }
    }

    /**
     * Unlink a chunk from its chunk list.
     */
    private void unlink(Chunk a) {

        // A node that is not the head always has a previous node. The removed node keeps its own
        // links, which pushHead overwrites later.
        if (a == head) {
            head = a.next;

            if (head != null) {
                head.prev = null;
            }
        } else {
            Chunk after = a.next;

            a.prev.next = after;

            if (after != null) {
                after.prev = a.prev;
            }
        }
    }

    @Override
    public int minUsage() {
        // This is reported as at least 1 even when minSize is 0.
        return atLeastOne(minSize);
    }

    @Override
    public int maxUsage() {
        // This is capped at 100 even when maxSize is larger.
        return Math.min(maxSize, 100);
    }

    private static int atLeastOne(int a) {
        return Math.max(1, a);
    }

    /**
     * Returns an iterator which can be used to enumerate the list, or an empty iterator if the list is empty.
     */
    @Override
    public Iterator iterator() {
        // The iterator returns a copy taken under the manager lock, so callers can iterate without
        // holding the lock.
        synchronized (lock) {
            if (head == null) {
                return emptyIterator;
            } else {
                List nodes = new ArrayList<Chunk>();

                Chunk node = head;

                do {
                    nodes.add(node);
                } while ((node = node.next) != null);

                return nodes.iterator();
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();

        synchronized (lock) {

            if (head != null) {

                Chunk node = head;

                do {
                    result.append(node);

                } while ((node = node.next) != null && result.append(StringUtil.NEWLINE) != null);
            } else {
                
                return "none";
            }
        }

        return result.toString();
    }

    /**
     * Remove all items from this list and release them to the given cache manager.
     *
     * @param a The cache manager receiving the chunks.
     */
    public void drainTo(CacheManager a) {

        // The chunks keep their links, and only the head is cleared.
        for (Chunk node = head; node != null; node = node.next) {
            a.release(node);
        }

        head = null;
    }
}
