package unnamed;

import java.nio.ByteOrder;

/**
 * Stand-in for netty's io.netty.buffer.CompositeByteBuf as BufferWrapper's target: the members BufferWrapper's
 * base hands on under their BufferWrapper names (isValid is release, getOrder is order(), the view methods are
 * netty's derived-buffer methods).
 */
public interface ByteSource extends PacketContext {
    boolean isValid();

    boolean isValid(int decrement);

    PacketContext slice(int index, int length);

    PacketContext subSequence(int index, int length);

    PacketContext asReadOnly();

    PacketContext flip();

    PacketContext setPosition(int length);

    PacketContext setLimit(int length);

    PacketContext clear();

    ByteOrder getOrder();
}
