package unnamed;

/**
 * Reads and writes primitives straight at the source's native memory address plus an offset.
 */
public final class OffsetBufferView extends AbstractMemory {
	public OffsetBufferView(ByteSourceImpl source) {
		super(source);

	}

	/**
	 * The caller must keep offset plus the value's width inside the source's memory, because
	 * nothing here checks it.
	 */
	private static long absoluteOffset(ByteSourceImpl source, int offset) {

		return source.memoryAddress() + offset;
	}

	@Override
	public long getLong(ByteSourceImpl source, int offset) {

		return Platform.getLong(absoluteOffset(source, offset));
	}

	@Override
	public int getInt(ByteSourceImpl source, int offset) {

		return Platform.getInt(absoluteOffset(source, offset));
	}

	@Override
	public short getShort(ByteSourceImpl source, int offset) {

		return Platform.getShort(absoluteOffset(source, offset));
	}

	@Override
	public void putShort(ByteSourceImpl source, int offset, short value) {

		Platform.putShort(absoluteOffset(source, offset), value);
	}

	@Override
	public void putInt(ByteSourceImpl source, int offset, int value) {

		Platform.putInt(absoluteOffset(source, offset), value);
	}

	@Override
	public void putLong(ByteSourceImpl source, int offset, long value) {

		Platform.putLong(absoluteOffset(source, offset), value);
	}
}
