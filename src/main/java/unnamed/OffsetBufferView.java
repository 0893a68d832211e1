/*
 * Reads and writes shorts, ints and longs directly in native memory: each accessor adds the offset
 * to the source's memory address and calls Netty's PlatformDependent, which accesses that raw
 * address in native byte order.
 */
package unnamed;

import io.netty.util.internal.PlatformDependent;

public final class OffsetBufferView extends AbstractMemory {
	public OffsetBufferView(ByteSourceImpl source) {
		super(source);

	}

	/**
	 * The offset is in bytes, so offset 8 from address A touches A + 8.
	 */
	private static long absoluteOffset(ByteSourceImpl source, int offset) {

		return source.memoryAddress() + offset;
	}

	@Override
	public long getLong(ByteSourceImpl source, int offset) {

		return PlatformDependent.getLong(absoluteOffset(source, offset));
	}

	@Override
	public int getInt(ByteSourceImpl source, int offset) {

		return PlatformDependent.getInt(absoluteOffset(source, offset));
	}

	@Override
	public short getShort(ByteSourceImpl source, int offset) {

		return PlatformDependent.getShort(absoluteOffset(source, offset));
	}

	@Override
	public void putShort(ByteSourceImpl source, int offset, short value) {

		PlatformDependent.putShort(absoluteOffset(source, offset), value);
	}

	@Override
	public void putInt(ByteSourceImpl source, int offset, int value) {

		PlatformDependent.putInt(absoluteOffset(source, offset), value);
	}

	@Override
	public void putLong(ByteSourceImpl source, int offset, long value) {

		PlatformDependent.putLong(absoluteOffset(source, offset), value);
	}
}
