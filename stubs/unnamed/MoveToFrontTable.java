package unnamed;

/**
 * Stand-in for netty's package-private Bzip2MoveToFrontTable as MoveToFrontRunLengthEncoder uses it: a move-to-front
 * list of the 256 byte values; moveToFront returns the value's position before it moved to the front.
 */
public final class MoveToFrontTable {
    private final byte[] order = new byte[256];

    public MoveToFrontTable() {
        for (int i = 0; i < order.length; i++) {
            order[i] = (byte) i;
        }
    }

    public int moveToFront(byte value) {
        int index = 0;
        byte moving = order[0];
        order[0] = value;
        while (moving != value) {
            byte next = order[++index];
            order[index] = moving;
            moving = next;
        }
        return index;
    }
}
