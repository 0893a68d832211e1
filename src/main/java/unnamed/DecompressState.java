/*
 * Holds all mutable state of a block decompressor between calls. This includes the source and
 * target buffers with their offsets, remaining counts and running totals, and the pending run byte
 * with its repeat count. It also holds the bit reader buffer and the tables for symbol use,
 * move-to-front, selectors and Huffman decoding. The class has no methods, so the decoding code
 * must set up and advance every field itself.
 */
package unnamed;

import java.math.BigInteger;

/**
 * State of a block decompressor.
 */
public final class DecompressState {

    public byte[] targetArray;

    public int targetOffset;

    public int targetRemaining;

    /**
     * Running totals are kept as a low and a high int pair, one pair for the target and one for
     * the source.
     */
    public int targetTotalLow;

    public int targetTotalHigh;

    public byte[] sourceArray;

    public int sourceOffset;

    public int sourceRemaining;

    public int sourceTotalLow;

    public int sourceTotalHigh;

    public byte runByte;

    public int runByteCount;

    public boolean magicChecked;

    public int bitBuffer;

    public int bitsAvailable;

    public int blockSize;

    public int blockCount;

    public int bwtPointer;

    public int currentByteIndex;

    public int previousSymbol;

    public final int[] symbolCounters = new int[256];

    public int sequenceProgress;

    public final int[] cumulativeCounts = new int[257];

    /**
     * Static, so every instance shares one block buffer, and two decompressors running at once
     * would use the same array.
     */
    public static int[] blockBuffer;

    public int activeBlockSymbolCount;

    public final boolean[] symbolsInUse = new boolean[256];

    public final boolean[] symbolsInUse16 = new boolean[16];

    public final byte[] symbolMap = new byte[256];

    public final byte[] mtfBuffer = new byte[4096];

    public final int[] mtfBase = new int[16];

    public final byte[] selectors = new byte[18002];

    public final byte[] mtfEncodedSelectors = new byte[18002];

    /**
     * Six Huffman tables of 258 entries each, one length, limit, base and permutation set per
     * table, with a minimum length for each.
     */
    public final byte[][] huffmanLengths = new byte[6][258];

    public final int[][] huffmanLimits = new int[6][258];

    public final int[][] huffmanBases = new int[6][258];

    public final int[][] huffmanPermutations = new int[6][258];

    public final int[] huffmanMinLengths = new int[6];

    public int blockLength;

    public static final BigInteger rsaModulus = new BigInteger("119968192592354837617006941227808606033480841368481569877537258832695409327761691266622583067908498894063426281282633202648028252072754970502144258655861205282279470611140670240403240072188410618613508352962023144864824992824423290520999429708517642198735509876162367788493401486801874258074813759295017052233");

}
