package unnamed;

public final class BucketTable {
    
    private final int mask;
    private final DnsPacketPart[] buckets;
    
    public BucketTable(int n) {
        mask = n;
        buckets = new DnsPacketPart[n];
        // each bucket is a sentinel of a circular doubly linked list
        for (int i = 0; i < n; i++) {
            buckets[i] = new DnsPacketPart();
            buckets[i].next = buckets[i];
            buckets[i].prev = buckets[i];
        }
    }
    
    public DnsPacketPart find(long key) {
        DnsPacketPart head = buckets[(int) (key & mask - 1)];
        for (DnsPacketPart dc = head.next; dc != head; dc = dc.next) {
            if (dc.key == key) {
                return dc;
            }
        }
        return null;
    }
    
    public void insert(DnsPacketPart dc, long key) {
        if (dc.prev != null) dc.unlink();

        DnsPacketPart head = buckets[(int) (key & mask - 1)];

        dc.prev = head.prev;
        dc.next = head;
        dc.prev.next = dc;
        dc.next.prev = dc;
        dc.key = key;
    }
    
    public void clear() {
        for (int i = 0; i < mask; i++) {
            DnsPacketPart head = buckets[i];
            while (true) {
                DnsPacketPart dc = head.next;
                if (dc == head) {
                    break;
                }
                dc.unlink();
            }
        }
    }
}
