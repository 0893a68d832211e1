// Stands in for the game engine's linked node queue class.
package unnamed;

public final class RequestQueue2 {
    private final Node head = new Node();

    public RequestQueue2() {
        head.next = head;
        head.prev = head;
    }

    public void push(Node node) {
        node.unlink();
        node.prev = head.prev;
        node.next = head;
        node.prev.next = node;
        head.prev = node;
    }

    public Node peek() {
        return head.next == head ? null : head.next;
    }

    public Node poll() {
        Node node = peek();
        if (node != null) {
            node.unlink();
        }
        return node;
    }
}
