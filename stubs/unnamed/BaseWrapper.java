package unnamed;

import io.netty.util.internal.ObjectUtil;

/**
 * Stand-in for netty's io.netty.buffer.DuplicatedByteBuf, the base ForwardingWrapper extends: a buffer over a
 * target buffer (getTarget is unwrap) sharing its memory.
 */
public abstract class BaseWrapper extends ByteSourceImpl {
    private final ByteSourceImpl target;

    protected BaseWrapper(ByteSourceImpl target) {
        this.target = ObjectUtil.checkNotNull(target, "target");
    }

    public ByteSourceImpl getTarget() {
        return target;
    }

    @Override
    public long memoryAddress() {
        return target.memoryAddress();
    }
}
