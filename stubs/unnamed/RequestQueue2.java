// Stands in for the game engine's linked node queue class: the node deque, taken from its front.
package unnamed;

public final class RequestQueue2 extends NodeDeque {
    public void push(Node node) {
        addLast(node);
    }

    public Node peek() {
        return isEmpty() ? null : head.next;
    }

    public Node poll() {
        Node node = peek();
        if (node != null) {
            node.unlink();
        }
        return node;
    }
}
