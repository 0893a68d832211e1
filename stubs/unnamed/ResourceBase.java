package unnamed;

import java.nio.ByteOrder;

/**
 * Stand-in for netty's package-private io.netty.buffer.WrappedCompositeByteBuf, the base BufferWrapper extends:
 * hands every member on to the wrapped composite buffer; getTarget is unwrap.
 */
public class ResourceBase implements PacketContext {
    private final ByteSource target;

    protected ResourceBase(ByteSource target) {
        this.target = target;
    }

    public ByteSource getTarget() {
        return target;
    }

    @Override
    public PacketContext slice() {
        return target.slice();
    }

    @Override
    public PacketContext duplicate() {
        return target.duplicate();
    }

    @Override
    public PacketContext sliceRange(int from, int to) {
        return target.sliceRange(from, to);
    }

    @Override
    public PacketContext copy() {
        return target.copy();
    }

    @Override
    public PacketContext ensureCapacity(int minCapacity) {
        return target.ensureCapacity(minCapacity);
    }

    @Override
    public PacketContext setRange(int index, int length) {
        return target.setRange(index, length);
    }

    @Override
    public PacketContext readerView() {
        return target.readerView();
    }

    @Override
    public PacketContext writerView(int length) {
        return target.writerView(length);
    }

    @Override
    public PacketContext flatten() {
        return target.flatten();
    }

    @Override
    public PacketContext asBuffer() {
        return target.asBuffer();
    }

    @Override
    public PacketContext retain(Object hint) {
        return target.retain(hint);
    }

    @Override
    public boolean isReadable() {
        return target.isReadable();
    }

    @Override
    public boolean isReadableAt(int decrement) {
        return target.isReadableAt(decrement);
    }

    @Override
    public PacketContext order(ByteOrder order) {
        return target.order(order);
    }

    @Override
    public ByteOrder byteOrder() {
        return target.byteOrder();
    }

    @Override
    public ByteBufView asView() {
        return target.asView();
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

    @Override
    public PacketContext inner() {
        return target;
    }
}
