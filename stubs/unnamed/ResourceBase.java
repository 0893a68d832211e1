package unnamed;

import java.nio.ByteOrder;

/**
 * Stand-in for netty's package-private io.netty.buffer.WrappedCompositeByteBuf, the base BufferWrapper extends:
 * hands every member on to the wrapped composite buffer, as WrappedBuffer does, and the composite's own
 * members too; getTarget is unwrap.
 */
public class ResourceBase extends WrappedBuffer {
    private final ByteSource target;

    protected ResourceBase(ByteSource target) {
        super(target);
        this.target = target;
    }

    public ByteSource getTarget() {
        return target;
    }

    public boolean isValid() {
        return target.isValid();
    }

    public boolean isValid(int decrement) {
        return target.isValid(decrement);
    }

    public PacketContext slice(int index, int length) {
        return target.slice(index, length);
    }

    public PacketContext subSequence(int index, int length) {
        return target.subSequence(index, length);
    }

    public PacketContext asReadOnly() {
        return target.asReadOnly();
    }

    public PacketContext flip() {
        return target.flip();
    }

    public PacketContext setPosition(int length) {
        return target.setPosition(length);
    }

    public PacketContext setLimit(int length) {
        return target.setLimit(length);
    }

    public PacketContext clear() {
        return target.clear();
    }

    public ByteOrder getOrder() {
        return target.getOrder();
    }
}
