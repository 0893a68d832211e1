package unnamed;

import java.nio.ByteOrder;

/**
 * Stand-in for netty's io.netty.buffer.ByteBuf as ResourceView, BufferWrapper and TextChannel see it: the
 * members they forward or call, under their names (inner is unwrap, asBuffer is touch, isReadable(At) are
 * release, the view methods are netty's derived-buffer methods).
 */
public interface PacketContext extends ByteBufView {
    PacketContext inner();

    PacketContext slice();

    PacketContext duplicate();

    PacketContext sliceRange(int from, int to);

    PacketContext copy();

    PacketContext ensureCapacity(int minCapacity);

    PacketContext setRange(int index, int length);

    PacketContext readerView();

    PacketContext writerView(int length);

    PacketContext flatten();

    PacketContext asBuffer();

    PacketContext retain(Object hint);

    boolean isReadable();

    boolean isReadableAt(int decrement);

    PacketContext order(ByteOrder order);

    ByteOrder byteOrder();
}
