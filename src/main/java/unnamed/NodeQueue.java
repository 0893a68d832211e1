/*
 * Unbounded linked queue that starts with a sentinel node as both head and tail. Producers link
 * new nodes after the tail and move the tail forward, while removal and peeking go through the
 * base class's head methods. The fill methods build nodes from a Supplier and splice them onto the
 * tail.
 */
package unnamed;

import io.netty.util.internal.shaded.org.jctools.queues.MessagePassingQueue.ExitCondition;
import io.netty.util.internal.shaded.org.jctools.queues.MessagePassingQueue.Supplier;
import io.netty.util.internal.shaded.org.jctools.queues.MessagePassingQueue.WaitStrategy;

public final class NodeQueue extends BaseQueue {

    /**
     * Creates a {@code NodeQueue} with a sentinel head node.
     */
    public NodeQueue() {
        QueueNode sentinel = createSentinel();
        setTail(sentinel);
        setHead(sentinel);
        sentinel.setNext(null);
    }

    @Override
    public boolean offer(final Object value) {
        // Null is rejected with NullPointerException before any node is linked.
        if (null == value)
            throw new NullPointerException();

        final QueueNode n = newNode(value);
        getTail().setNext(n);
        setTail(n);
        return true;
    }

    @Override
    public Object poll() {
        return removeHead();
    }

    @Override
    public Object peek() {
        return peekHead();
    }

    /**
     * @return number of elements transferred.
     */
    @Override
    public int fill(final Supplier s) {
        for (long l = 0;;) {
            writeChunk(s, 0x1000);
            // Keeps adding 4096-element chunks until the running total passes Integer.MAX_VALUE
            // minus 4096, so the returned total fits in an int.
            if ((l += 0x1000) <= Integer.MAX_VALUE - 0x1000) continue;
            return (int) l;
        }
    }

    @Override
    public int writeChunk(final Supplier s, final int limit) {
        if (limit == 0) return 0;

        // The chunk is linked privately first and joined to the tail in one step. A limit of 1
        // makes first and n the same node.
        QueueNode n = newNode(s.get()), first = n;

        for (int i = 1; i < limit; i++) {
            final QueueNode newNode = newNode(s.get());
            n.setNext(newNode);
            n = newNode;
        }

        final QueueNode t = getTail();
        t.setNext(first);
        setTail(n);
        return limit;
    }
    @Override
    public void fillWhile(Supplier s, WaitStrategy c, ExitCondition t) {
        QueueNode n;
        QueueNode t1 = tail;
        // The exit condition is checked only between batches, so each pass appends 4096 nodes.
        while (t.keepRunning()) {
            for (int i = 0; i < 4096; i++) {
                t1.setNext(n = newNode(s.get()));
                tail = t1 = n;
            }
        }
    }
}
