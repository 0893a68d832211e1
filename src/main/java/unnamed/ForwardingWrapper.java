/*
 * Forwards every typed read and write straight to the wrapped ByteSourceImpl with the same
 * position and value, adding no checks or changes of its own. Each override calls getTarget, which
 * narrows the base class's target to ByteSourceImpl, so a subclass that overrides one accessor
 * keeps plain delegation for all the others.
 */
package unnamed;

public class ForwardingWrapper extends BaseWrapper {

    public ForwardingWrapper(ByteSourceImpl target) {
        super(target);
    }

    @Override
    public ByteSourceImpl getTarget() {
        return (ByteSourceImpl) super.getTarget();
    }

    @Override
    public byte getByte(int pos) {
        // Each read goes through getTarget on every call rather than a cached field, so it follows
        // whatever the base class currently returns as target.
        return getTarget().getByte(pos);
    }

    @Override
    public short getShort(int pos) {
        return getTarget().getShort(pos);
    }

    @Override
    public short getUnsignedShort(int pos) {
        return getTarget().getUnsignedShort(pos);
    }

    @Override
    public int getInt(int pos) {
        return getTarget().getInt(pos);
    }

    @Override
    public int getIndex(int pos) {
        return getTarget().getIndex(pos);
    }

    @Override
    public int getOffset(int pos) {
        return getTarget().getOffset(pos);
    }

    @Override
    public int getLength(int pos) {
        return getTarget().getLength(pos);
    }

    @Override
    public long getLong(int pos) {
        return getTarget().getLong(pos);
    }

    @Override
    public long getUnsignedLong(int pos) {
        return getTarget().getUnsignedLong(pos);
    }

    @Override
    public void setIndex(int pos, int value) {
        getTarget().setIndex(pos, value);
    }

    @Override
    public void setOffset(int pos, int value) {
        getTarget().setOffset(pos, value);
    }

    @Override
    public void setLength(int pos, int value) {
        getTarget().setLength(pos, value);
    }

    @Override
    public void setValue(int pos, int value) {
        getTarget().setValue(pos, value);
    }

    @Override
    public void setMark(int pos, int value) {
        getTarget().setMark(pos, value);
    }

    @Override
    public void setFlag(int pos, int value) {
        getTarget().setFlag(pos, value);
    }

    @Override
    public void setShort(int pos, int value) {
        getTarget().setShort(pos, value);
    }

    @Override
    public void setLong(int pos, long value) {
        getTarget().setLong(pos, value);
    }

    @Override
    public void setTimestamp(int pos, long timestamp) {
        getTarget().setTimestamp(pos, timestamp);
    }
}
