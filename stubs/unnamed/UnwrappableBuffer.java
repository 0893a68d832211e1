package unnamed;

/** Stand-in for netty's io.netty.buffer.SwappedByteBuf as ResourceView tests for it: a layer that inner() strips. */
public interface UnwrappableBuffer extends PacketContext {
}
