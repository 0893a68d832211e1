/*
 * Hash table keyed by long in which each bucket holds a circular doubly linked list headed by a
 * sentinel node, so find, insert and clear never test for null links. The caller supplies the
 * nodes and moves them in with insert.
 */
package unnamed;

public final class BucketTable {
    
    private final int size;
    private final Node[] buckets;
    
    public BucketTable(int n) {
        size = n;
        buckets = new Node[n];
        // each bucket is a sentinel of a circular doubly linked list
        for (int i = 0; i < n; i++) {
            buckets[i] = new Node();
            buckets[i].next = buckets[i];
            buckets[i].prev = buckets[i];
        }
    }
    
    public Node find(long key) {
        // The mask matches key modulo size only when size is a power of two. For example, size 8
        // with key 13 gives 13 & 7 = 5, and key -1 gives 7.
        Node head = buckets[(int) (key & size - 1)];
        for (Node node = head.next; node != head; node = node.next) {
            if (node.key == key) {
                return node;
            }
        }
        return null;
    }
    
    public void insert(Node node, long key) {
        if (node.prev != null) node.unlink();

        Node head = buckets[(int) (key & size - 1)];

        // The node goes just before the sentinel, at the tail of the bucket.
        node.prev = head.prev;
        node.next = head;
        node.prev.next = node;
        node.next.prev = node;
        node.key = key;
    }
    
    public void clear() {
        for (int i = 0; i < size; i++) {
            Node head = buckets[i];
            while (true) {
                Node node = head.next;
                if (node == head) {
                    break;
                }
                node.unlink();
            }
        }
    }
}
