/*
 * Passes each PacketContext call on to the buffer given at construction, which must not be null,
 * and returns that call's result unchanged; inner returns the wrapped buffer itself.
 */
package unnamed;

import io.netty.util.internal.ObjectUtil;
import java.nio.ByteOrder;

/**
 * Stand-in for netty's package-private io.netty.buffer.WrappedByteBuf, the base ResourceView extends: hands
 * every buffer member on to the wrapped buffer, under the names of PacketContext.
 */
public class WrappedBuffer implements PacketContext {
    protected final PacketContext buf;

    protected WrappedBuffer(PacketContext buf) {
        this.buf = ObjectUtil.checkNotNull(buf, "buf");
    }

    @Override
    public PacketContext slice() {
        return buf.slice();
    }

    @Override
    public PacketContext duplicate() {
        return buf.duplicate();
    }

    @Override
    public PacketContext sliceRange(int from, int to) {
        return buf.sliceRange(from, to);
    }

    @Override
    public PacketContext copy() {
        return buf.copy();
    }

    @Override
    public PacketContext ensureCapacity(int minCapacity) {
        return buf.ensureCapacity(minCapacity);
    }

    @Override
    public PacketContext setRange(int index, int length) {
        return buf.setRange(index, length);
    }

    @Override
    public PacketContext readerView() {
        return buf.readerView();
    }

    @Override
    public PacketContext writerView(int length) {
        return buf.writerView(length);
    }

    @Override
    public PacketContext flatten() {
        return buf.flatten();
    }

    @Override
    public PacketContext asBuffer() {
        return buf.asBuffer();
    }

    @Override
    public PacketContext retain(Object hint) {
        return buf.retain(hint);
    }

    @Override
    public boolean isReadable() {
        return buf.isReadable();
    }

    @Override
    public boolean isReadableAt(int decrement) {
        return buf.isReadableAt(decrement);
    }

    @Override
    public PacketContext order(ByteOrder order) {
        return buf.order(order);
    }

    @Override
    public ByteOrder byteOrder() {
        return buf.byteOrder();
    }

    @Override
    public ByteBufView asView() {
        return buf.asView();
    }

    @Override
    public PacketContext inner() {
        return buf;
    }
}
