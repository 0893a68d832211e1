package unnamed;

import io.netty.util.ResourceLeakDetector;
import io.netty.util.ResourceLeakDetectorFactory;
import io.netty.util.ResourceLeakTracker;

/**
 * Stand-in for netty's io.netty.buffer.AbstractByteBuf as the in-tree buffer copies use it: its protected
 * accessors under their names there, its memory address, and the shared leak detector (leakTracker,
 * whose leakOf is netty's track, answering with the record as an ObjectCollection).
 */
public abstract class ByteSourceImpl {
    public static final LeakTracker leakTracker = new LeakTracker();

    /** netty's ResourceLeakDetector for buffers; the record's record(), record(hint) and close(buf) are clear, add and contains. */
    public static final class LeakTracker {
        private final ResourceLeakDetector<Object> detector =
                ResourceLeakDetectorFactory.instance().newResourceLeakDetector(Object.class);

        public ObjectCollection leakOf(Object buf) {
            ResourceLeakTracker<Object> leak = detector.track(buf);
            if (leak == null) {
                return null;
            }
            return new ObjectCollection() {
                @Override
                public void clear() {
                    leak.record();
                }

                @Override
                public void add(Object hint) {
                    leak.record(hint);
                }

                @Override
                public boolean contains(Object trackedBuf) {
                    return leak.close(trackedBuf);
                }
            };
        }
    }

    public abstract long memoryAddress();

    public abstract byte getByte(int index);

    public abstract short getShort(int index);

    public abstract short getUnsignedShort(int index);

    public abstract int getInt(int index);

    public abstract int getIndex(int index);

    public abstract int getOffset(int index);

    public abstract int getLength(int index);

    public abstract long getLong(int index);

    public abstract long getUnsignedLong(int index);

    public abstract void setIndex(int index, int value);

    public abstract void setOffset(int index, int value);

    public abstract void setLength(int index, int value);

    public abstract void setValue(int index, int value);

    public abstract void setMark(int index, int value);

    public abstract void setFlag(int index, int value);

    public abstract void setShort(int index, int value);

    public abstract void setLong(int index, long value);

    public abstract void setTimestamp(int index, long value);
}
