package unnamed;

import io.netty.util.internal.ObjectUtil;

/**
 * Stand-in for netty's package-private io.netty.buffer.AbstractUnsafeSwappedByteBuf, the base OffsetBufferView
 * extends: a view over a source buffer whose primitive reads and writes go through the six hooks below.
 */
public abstract class AbstractMemory {
    protected final ByteSourceImpl source;

    protected AbstractMemory(ByteSourceImpl source) {
        this.source = ObjectUtil.checkNotNull(source, "source");
    }

    public abstract long getLong(ByteSourceImpl source, int offset);

    public abstract int getInt(ByteSourceImpl source, int offset);

    public abstract short getShort(ByteSourceImpl source, int offset);

    public abstract void putShort(ByteSourceImpl source, int offset, short value);

    public abstract void putInt(ByteSourceImpl source, int offset, int value);

    public abstract void putLong(ByteSourceImpl source, int offset, long value);
}
