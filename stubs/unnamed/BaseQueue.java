package unnamed;

import io.netty.util.internal.shaded.org.jctools.queues.MessagePassingQueue.ExitCondition;
import io.netty.util.internal.shaded.org.jctools.queues.MessagePassingQueue.Supplier;
import io.netty.util.internal.shaded.org.jctools.queues.MessagePassingQueue.WaitStrategy;

/**
 * Stand-in for JCTools' package-private BaseLinkedQueue, the base NodeQueue (a copy of its single-producer,
 * single-consumer SpscLinkedQueue) builds on: a linked list behind a sentinel head node, appended at the tail
 * by the producer and taken after the head by the consumer.
 * writeChunk and fillWhile are MessagePassingQueue's fill(supplier, limit) and fill(supplier, wait, exit),
 * over JCTools' interfaces as netty's shaded copy ships them.
 */
public abstract class BaseQueue {
    protected QueueNode tail;
    private QueueNode head;

    protected final QueueNode createSentinel() {
        return new QueueNode(null);
    }

    protected final QueueNode newNode(Object value) {
        return new QueueNode(value);
    }

    protected final QueueNode getTail() {
        return tail;
    }

    protected final void setTail(QueueNode node) {
        tail = node;
    }

    protected final void setHead(QueueNode node) {
        head = node;
    }

    protected final Object removeHead() {
        QueueNode next = head.next;
        if (next == null) {
            return null;
        }
        Object value = next.value;
        next.value = null;
        head = next;
        return value;
    }

    protected final Object peekHead() {
        QueueNode next = head.next;
        return next == null ? null : next.value;
    }

    public abstract boolean offer(Object value);

    public abstract Object poll();

    public abstract Object peek();

    public abstract int fill(Supplier s);

    public abstract int writeChunk(Supplier s, int limit);

    public abstract void fillWhile(Supplier s, WaitStrategy wait, ExitCondition exit);
}
