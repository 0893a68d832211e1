/*
 * Turns a block of byte values into a move-to-front, zero-run-coded symbol stream and counts each
 * symbol's frequency. The constructor takes the input, how many entries to read and a 256-entry
 * table of which byte values occur. build must run before the getters return meaningful data. Runs
 * of zero ranks are written as digits 0 and 1, any other rank r becomes r+1, and one end-of-block
 * symbol equal to the used-value count plus 1 closes the stream.
 */
package unnamed;

public final class MoveToFrontRunLengthEncoder
{
	private final int[] input;

	private final boolean[] used;

	private final int[] frequencies;
	private final char[] output;

	private int outputLength;

	private int treeSize;

	private final int symbolCount;

	public MoveToFrontRunLengthEncoder(int[] input, int symbolCount, boolean[] used)
	{
		// The 258 slots cover the run digits 0 and 1, ranks shifted up by one (up to 256), and end
		// of block (at most 257).
		this.frequencies = new int[258];
		this.input = input;
		this.symbolCount = symbolCount;
		this.used = used;
		// Allows one char per input plus end of block; coding a zero run never yields more digits
		// than the zeros it replaces.
		this.output = new char[symbolCount + 1];
	}

	public void build()
	{
		int symbolCount = this.symbolCount;
		boolean[] used = this.used;
		int[] input = this.input;
		char[] bits = this.output;
		int[] freq = this.frequencies;
		byte[] symbolIndices = new byte[256];
		MoveToFrontTable symbols = new MoveToFrontTable();
		int alpha = 0;
		for (int idx = 0; idx < symbolIndices.length; ++idx)
		{
			if (used[idx])
			{
				// Gives each used byte value a dense index in ascending value order; used values
				// 65 and 97 become 0 and 1.
				symbolIndices[idx] = (byte) alpha++;
			}
		}

		int endOfBlock = alpha + 1;
		alpha = 0;
		int runLength = 0;
		int runACount = 0;
		int runBCount = 0;
		int idx;
		for (idx = 0; idx < symbolCount; ++idx)
		{
			// A rank of 0 extends the current zero run; any other rank first flushes that run.
			int rank = symbols.moveToFront(symbolIndices[input[idx] & 255]);
			if (rank == 0)
			{
				++runLength;
			}
			else
			{
				if (runLength > 0)
				{
					// Emit the pending run of zeros as 0/1 digits
					--runLength;
					while (true)
					{
						if ((runLength & 1) == 0)
						{
							bits[alpha++] = 0;
							++runACount;
						}
						else
						{
							bits[alpha++] = 1;
							++runBCount;
						}

						if (runLength <= 1)
						{
							break;
						}

						runLength = runLength - 2 >>> 1;
					}
				}

				// A nonzero rank r is written as r+1 because 0 and 1 are taken by the run digits.
				bits[alpha++] = (char) (rank + 1);
				++freq[rank + 1];
				runLength = 0;
			}
		}

		// A run still open at the end of the input is flushed the same way.
		if (runLength > 0)
		{
			--runLength;
			while (true)
			{
				if ((runLength & 1) == 0)
				{
					bits[alpha++] = 0;
					++runACount;
				}
				else
				{
					bits[alpha++] = 1;
					++runBCount;
				}

				if (runLength <= 1)
				{
					break;
				}

				runLength = runLength - 2 >>> 1;
			}
		}

		// End of block is one past the largest shifted rank and is counted once.
		bits[alpha] = (char) endOfBlock;
		++freq[endOfBlock];
		freq[0] += runACount;
		freq[1] += runBCount;
		// treeSize is the alphabet size: the two run digits, the shifted ranks and end of block.
		this.outputLength = alpha + 1;
		this.treeSize = endOfBlock + 1;
	}

	public char[] getOutput()
	{
		return this.output;
	}

	public int getOutputLength()
	{
		return this.outputLength;
	}

	public int getTreeSize()
	{
		return this.treeSize;
	}

	public int[] getFrequencies()
	{
		return this.frequencies;
	}
}
