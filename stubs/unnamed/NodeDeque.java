// Stands in for the game engine's node deque: a circular list around a sentinel node (the item piles per tile).
package unnamed;

public final class NodeDeque {
    public final Node head = new Node();

    public NodeDeque() {
        head.next = head;
        head.prev = head;
    }

    public void addLast(Node node) {
        node.unlink();
        node.prev = head.prev;
        node.next = head;
        node.prev.next = node;
        head.prev = node;
    }

    public boolean isEmpty() {
        return head.next == head;
    }
}
