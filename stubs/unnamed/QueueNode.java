package unnamed;

/**
 * Stand-in for JCTools' LinkedQueueNode: one value and the link to the next node. setNext is its ordered
 * store (soNext), so the consumer sees the value once it sees the node.
 */
public final class QueueNode {
    Object value;
    volatile QueueNode next;

    QueueNode(Object value) {
        this.value = value;
    }

    public void setNext(QueueNode next) {
        this.next = next;
    }
}
