/*
 * Holds one int of flags and tests or sets its five lowest bits, 0x1 to 0x10, one method pair per
 * bit. Setters only OR a bit in, never clear one, and return this so calls can be chained.
 */
package unnamed;

public final class BitFlags {
	public int flags;

	/**
	 * No masking is applied, so bits above 0x10 are kept and getFlags returns them.
	 */
	public BitFlags(int flags) {
		this.flags = flags;
	}

	public BitFlags() {
		this(0);
	}

	public boolean hasBit16() {
		return (flags & 0x10) != 0;
	}

	public BitFlags setBit16() {
		flags |= 0x10;
		return this;
	}

	public boolean hasBit8() {
		return (flags & 0x8) != 0;
	}

	public BitFlags setBit8() {
		flags |= 0x8;
		return this;
	}

	public boolean hasBit4() {
		return (flags & 0x4) != 0;
	}

	public BitFlags setBit4() {
		flags |= 0x4;
		return this;
	}

	public boolean hasBit2() {
		return (flags & 0x2) != 0;
	}

	public BitFlags setBit2() {
		flags |= 0x2;
		return this;
	}

	public boolean hasBit1() {
		return (flags & 0x1) != 0;
	}

	public BitFlags setBit1() {
		flags |= 0x1;
		return this;
	}

	public int getFlags() {
		return flags;
	}
}
