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
        Node head = buckets[(int) (key & size - 1)];
        for (Node dc = head.next; dc != head; dc = dc.next) {
            if (dc.key == key) {
                return dc;
            }
        }
        return null;
    }
    
    public void insert(Node dc, long key) {
        if (dc.prev != null) dc.unlink();

        Node head = buckets[(int) (key & size - 1)];

        dc.prev = head.prev;
        dc.next = head;
        dc.prev.next = dc;
        dc.next.prev = dc;
        dc.key = key;
    }
    
    public void clear() {
        for (int i = 0; i < size; i++) {
            Node head = buckets[i];
            while (true) {
                Node dc = head.next;
                if (dc == head) {
                    break;
                }
                dc.unlink();
            }
        }
    }
}
