/*
 * Wraps a PacketContext so that views derived from it stay tied to a leak record, by delegating to
 * WrappedBuffer and rewrapping each result. Slice, setRange, readerView, writerView, flatten and
 * order results share this view's tracked buffer and record. Duplicate, sliceRange, copy and
 * ensureCapacity go through wrapLeakAware, which may give the result its own record. Readability
 * checks assert that the tracked buffer is still in the record.
 */
package unnamed;

import io.netty.util.internal.ObjectUtil;
import java.nio.ByteOrder;

public class ResourceView extends WrappedBuffer {

  /**
   * Buffer whose presence in leak is asserted on readability checks; derived views inherit it
   * unless they get their own record.
   */
  private final PacketContext trackedBuf;
  public final ObjectCollection leak;

  public ResourceView(
      PacketContext delegate, PacketContext trackedByteBuf, ObjectCollection leak) {
    super(delegate);
    this.trackedBuf =
        ObjectUtil.checkNotNull(trackedByteBuf, "trackedByteBuf");
    this.leak = ObjectUtil.checkNotNull(leak, "leak");
  }

  public ResourceView(PacketContext delegate, ObjectCollection leak) {
    this(delegate, delegate, leak);
  }

  @Override
  public PacketContext slice() {
    return wrap(super.slice());
  }

  @Override
  public PacketContext duplicate() {
    return wrapLeakAware(super.duplicate());
  }

  @Override
  public PacketContext sliceRange(int from, int to) {
    return wrapLeakAware(super.sliceRange(from, to));
  }

  @Override
  public PacketContext copy() {
    return wrapLeakAware(super.copy());
  }

  @Override
  public PacketContext ensureCapacity(int minCapacity) {
    return wrapLeakAware(super.ensureCapacity(minCapacity));
  }

  @Override
  public PacketContext setRange(int index, int length) {
    return wrap(super.setRange(index, length));
  }

  @Override
  public PacketContext readerView() {
    return wrap(super.readerView());
  }

  @Override
  public PacketContext writerView(int dirty) {
    return wrap(super.writerView(dirty));
  }

  @Override
  public PacketContext flatten() {
    return wrap(super.flatten());
  }

  @Override
  public PacketContext asBuffer() {
    // Returns this view rather than the delegate, so callers keep the leak checks; asView relies
    // on this.
    return this;
  }

  @Override
  public PacketContext retain(Object hint) {
    return this;
  }

  @Override
  public boolean isReadable() {
    if (super.isReadable()) {
      verifyTracked();
      return true;
    } else {
      return false;
    }
  }

  @Override
  public boolean isReadableAt(int i) {
    if (super.isReadableAt(i)) {
      verifyTracked();
      return true;
    } else {
      return false;
    }
  }

  private void verifyTracked() {
    // The assert runs only when assertions are enabled; otherwise the lookup result is discarded.
    boolean tracked = leak.contains(trackedBuf);
    assert tracked;
  }

  @Override
  public PacketContext order(ByteOrder order) {
    // A matching order returns this unchanged instead of allocating another wrapper.
    if (byteOrder() == order) {
      return this;
    } else {
      return wrap(super.order(order));
    }
  }

  // Derived buffers whose innermost buffer is leak-trackable get their own leak record
  private PacketContext wrapLeakAware(PacketContext buf) {
    PacketContext unwrapped = unwrap(buf);

    if (unwrapped instanceof LeakTrackable) {
      ((LeakTrackable) unwrapped).wrap(this);
      // When the tracker has no record for buf, the result is returned bare, not wrapped in a
      // ResourceView.
      ObjectCollection leak = ByteSourceImpl.leakTracker.leakOf(buf);
      if (leak == null) {
        return buf;
      } else {
        return wrapWithLeak(buf, leak);
      }
    } else {
      return wrap(buf);
    }
  }

  private static PacketContext unwrap(PacketContext buf) {
    // Follows inner() until the buffer is not an UnwrappableBuffer, so a wrapper around a wrapper
    // around a base buffer yields the base.
    if (buf instanceof UnwrappableBuffer) {
      do {
        buf = buf.inner();
      } while (buf instanceof UnwrappableBuffer);
      return buf;
    } else {
      return buf;
    }
  }

  private ResourceView wrap(PacketContext buf) {
    return newInstance(buf, trackedBuf, leak);
  }

  private ResourceView wrapWithLeak(PacketContext buf, ObjectCollection leak) {
    // Unlike wrap, the new view tracks itself, so its checks look for buf in the given record.
    return newInstance(buf, buf, leak);
  }

  public ResourceView newInstance(PacketContext delegate, PacketContext trackedByteBuf, ObjectCollection leak) {
    return new ResourceView(delegate, trackedByteBuf, leak);
  }

  @Override
  public ByteBufView asView() {
    return asBuffer();
  }
}
