/*
 * Wraps a byte source so that every buffer derived from it stays tied to one leak tracker.
 * Validity checks defer to the base class and, when they pass, assert that the current target is
 * still held in the tracker, which only has an effect with assertions enabled. Each method that
 * yields a new or repositioned buffer passes the base result through wrapResult, which builds a
 * ResourceView from that result, this wrapper's target and the same tracker.
 */
package unnamed;

import io.netty.util.internal.ObjectUtil;
import java.nio.ByteOrder;

public class BufferWrapper extends ResourceBase {
    public final ObjectCollection leakTracker;

    public BufferWrapper(ByteSource target, ObjectCollection leak) {
        super(target);
        leakTracker = ObjectUtil.checkNotNull(leak, "leak");
    }

    @Override
    public boolean isValid() {
        PacketContext buffer = getTarget();
        if (super.isValid()) {
            checkTracked(buffer);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isValid(int pos) {
        PacketContext buffer = getTarget();
        if (super.isValid(pos)) {
            checkTracked(buffer);
            return true;
        } else {
            return false;
        }
    }

    private void checkTracked(PacketContext buffer) {
        boolean foundTarget = leakTracker.contains(buffer);
        assert foundTarget;
    }

    @Override
    public PacketContext order(ByteOrder order) {
        // A matching order returns this wrapper itself, so no extra view is made.
        if (getOrder() == order)
            return this;
        else
            return wrapResult(super.order(order));
    }

    @Override
    public PacketContext duplicate() {
        return wrapResult(super.duplicate());
    }

    @Override
    public PacketContext slice() {
        return wrapResult(super.slice());
    }

    @Override
    public PacketContext slice(int pos, int len) {
        return wrapResult(super.slice(pos, len));
    }

    @Override
    public PacketContext subSequence(int start, int end) {
        return wrapResult(super.subSequence(start, end));
    }

    @Override
    public PacketContext asReadOnly() {
        return wrapResult(super.asReadOnly());
    }

    @Override
    public PacketContext flip() {
        return wrapResult(super.flip());
    }

    @Override
    public PacketContext setPosition(int pos) {
        return wrapResult(super.setPosition(pos));
    }

    @Override
    public PacketContext setLimit(int limit) {
        return wrapResult(super.setLimit(limit));
    }

    @Override
    public PacketContext clear() {
        return wrapResult(super.clear());
    }

    /**
     * Every derived view shares this wrapper's tracker, so the whole family of views reports
     * against one collection.
     */
    private ResourceView wrapResult(PacketContext buffer) {
        return createView(buffer, getTarget(), leakTracker);
    }

    /**
     * A subclass that overrides this changes the view type returned by all the derived-buffer
     * methods above.
     */
    public ResourceView createView(final PacketContext buffer, final PacketContext buffer2, final ObjectCollection leakTracker) {
        return new ResourceView(buffer, buffer2, leakTracker);
    }

}
