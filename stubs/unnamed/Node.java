// Stands in for the game engine's linked list node class.
package unnamed;

public class Node {
    public long key;
    public Node next;
    public Node prev;

    public void unlink() {
        if (prev == null) {
            return;
        }
        prev.next = next;
        next.prev = prev;
        next = null;
        prev = null;
    }

    public void run() {
    }
}
