package unnamed;

/**
 * @brief Utility methods for reading and writing primitive values to byte arrays.
 *
 * No state is held; all methods are static. Instantiation is prevented.
 *
 * Reads advance nothing; callers track position. Multi-byte getters assemble
 * bytes big-endian unless the name or documentation indicates little-endian
 * ("LE"). Multi-byte putters store bytes big-endian unless "LE" is stated.
 */
public final class ByteCodec {

    // ---- Reads ---------------------------------------------------------------

    public static byte getByte(byte[] src, int pos) {
        return src[pos];
    }

    /** Reads two bytes at pos..pos+1, big-endian. */
    public static short getShortBE(byte[] src, int pos) {
        return (short) (((src[pos] << 8) | (src[pos + 1] & 0xFF)));
    }

    /** Reads two bytes at pos..pos+1, little-endian. */
    public static short getShortLE(byte[] src, int pos) {
        return (short) ((src[pos] & 0xFF) | (src[pos + 1] << 8));
    }

    /** Reads three bytes at pos..pos+2 as a 24-bit unsigned value, big-endian. */
    public static int getMediumBE(byte[] src, int pos) {
        return ((src[pos] & 0xFF) << 16) | ((src[pos + 1] & 0xFF) << 8) | (src[pos + 2] & 0xFF);
    }

    /** Reads three bytes at pos..pos+2 as a 24-bit unsigned value, little-endian. */
    public static int getMediumLE(byte[] src, int pos) {
        return (src[pos] & 0xFF) | ((src[pos + 1] & 0xFF) << 8) | ((src[pos + 2] & 0xFF) << 16);
    }

    /** Reads four bytes at pos..pos+3, big-endian. */
    public static int getIntBE(byte[] src, int pos) {
        return ((src[pos] & 0xFF) << 24) | ((src[pos + 1] & 0xFF) << 16)
                | ((src[pos + 2] & 0xFF) << 8) | (src[pos + 3] & 0xFF);
    }

    /** Reads four bytes at pos..pos+3, little-endian. */
    public static int getIntLE(byte[] src, int pos) {
        return (src[pos] & 0xFF) | ((src[pos + 1] & 0xFF) << 8)
                | ((src[pos + 2] & 0xFF) << 16) | ((src[pos + 3] & 0xFF) << 24);
    }

    /** Reads eight bytes at pos..pos+7, big-endian. */
    public static long getLongBE(byte[] src, int pos) {
        return ((src[pos] & 0xFFL) << 56) | ((src[pos + 1] & 0xFFL) << 48)
                | ((src[pos + 2] & 0xFFL) << 40) | ((src[pos + 3] & 0xFFL) << 32)
                | ((src[pos + 4] & 0xFFL) << 24) | ((src[pos + 5] & 0xFFL) << 16)
                | ((src[pos + 6] & 0xFFL) << 8) | (src[pos + 7] & 0xFFL);
    }

    /** Reads eight bytes at pos..pos+7, little-endian. */
    public static long getLongLE(byte[] src, int pos) {
        return (src[pos] & 0xFFL) | ((src[pos + 1] & 0xFFL) << 8)
                | ((src[pos + 2] & 0xFFL) << 16) | ((src[pos + 3] & 0xFFL) << 24)
                | ((src[pos + 4] & 0xFFL) << 32) | ((src[pos + 5] & 0xFFL) << 40)
                | ((src[pos + 6] & 0xFFL) << 48) | ((src[pos + 7] & 0xFFL) << 56);
    }

    // ---- Writes --------------------------------------------------------------

    public static void putByte(byte[] dst, int pos, int value) {
        dst[pos] = (byte) value;
    }

    /** Writes a two-byte short big-endian (high byte first). */
    public static void putShortBE(byte[] dst, int pos, int value) {
        dst[pos] = (byte) (value >>> 8);
        dst[pos + 1] = (byte) value;
    }

    /** Writes a two-byte short little-endian (low byte first) at pos..pos+1. */
    public static void putShortLE(byte[] dst, int pos, int value) {
        dst[pos] = (byte) value;
        dst[pos + 1] = (byte) (value >>> 8);
    }

    /** Writes three bytes at pos..pos+2, big-endian (high byte first). */
    public static void putMediumBE(byte[] dst, int pos, int value) {
        dst[pos] = (byte) (value >>> 16);
        dst[pos + 1] = (byte) (value >>> 8);
        dst[pos + 2] = (byte) value;
    }

    /** Writes three bytes at pos..pos+2, little-endian (low byte first). */
    public static void putMediumLE(byte[] dst, int pos, int value) {
        dst[pos] = (byte) value;
        dst[pos + 1] = (byte) (value >>> 8);
        dst[pos + 2] = (byte) (value >>> 16);
    }

    /** Writes four bytes big-endian (high byte first). */
    public static void putIntBE(byte[] dst, int pos, int value) {
        dst[pos] = (byte) (value >>> 24);
        dst[pos + 1] = (byte) (value >>> 16);
        dst[pos + 2] = (byte) (value >>> 8);
        dst[pos + 3] = (byte) value;
    }

    /** Writes four bytes little-endian (low byte first). */
    public static void putIntLE(byte[] dst, int pos, int value) {
        dst[pos] = (byte) value;
        dst[pos + 1] = (byte) (value >>> 8);
        dst[pos + 2] = (byte) (value >>> 16);
        dst[pos + 3] = (byte) (value >>> 24);
    }

    /** Writes eight bytes big-endian (high byte first). */
    public static void putLongBE(byte[] dst, int pos, long value) {
        dst[pos] = (byte) (value >>> 56);
        dst[pos + 1] = (byte) (value >>> 48);
        dst[pos + 2] = (byte) (value >>> 40);
        dst[pos + 3] = (byte) (value >>> 32);
        dst[pos + 4] = (byte) (value >>> 24);
        dst[pos + 5] = (byte) (value >>> 16);
        dst[pos + 6] = (byte) (value >>> 8);
        dst[pos + 7] = (byte) value;
    }

    /** Writes eight bytes little-endian (low byte first). */
    public static void putLongLE(byte[] dst, int pos, long value) {
        dst[pos] = (byte) value;
        dst[pos + 1] = (byte) (value >>> 8);
        dst[pos + 2] = (byte) (value >>> 16);
        dst[pos + 3] = (byte) (value >>> 24);
        dst[pos + 4] = (byte) (value >>> 32);
        dst[pos + 5] = (byte) (value >>> 40);
        dst[pos + 6] = (byte) (value >>> 48);
        dst[pos + 7] = (byte) (value >>> 56);
    }

    private ByteCodec() {
    }
}
