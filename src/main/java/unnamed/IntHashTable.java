/*
 * Maps each int key to its index in the constructor's key array. It uses open addressing with
 * linear probing over one flat array of key/value pairs. get returns that index, or -1 when the
 * key is absent.
 */
package unnamed;

/**
 * A static hash table for unique int keys.
 */
public final class IntHashTable
{
	private final int[] table;

	public int get(int key)
	{
		// The table stores pairs, so half its length is the slot count, a power of two; the mask
		// wraps probing back to slot 0.
		int mask = (table.length >> 1) - 1;
		int pos = key & mask;

		while (true)
		{
			int value = table[pos + pos + 1];
			if (value == -1)
			{
				return -1;
			}

			if (table[pos + pos] == key)
			{
				return value;
			}

			pos = mask & pos + 1;
		}
	}

	public IntHashTable(int[] keys)
	{
		int size;
		// Picks the smallest power of two above 1.5 times the key count; 5 keys give 8 slots. At
		// least one slot therefore stays empty, so the probe loops in get and below always end.
		for (size = 1; keys.length + (keys.length >> 1) >= size; size <<= 1)
		{
		}

		table = new int[size + size];
		for (int i = 0; i < size + size; ++i)
		{
			table[i] = -1;
		}

		for (int i = 0; i < keys.length; ++i)
		{
			int hash = keys[i] & size - 1;
			while (table[hash + hash + 1] != -1)
			{
				hash = size - 1 & hash + 1;
			}

			table[hash + hash] = keys[i];
			table[hash + hash + 1] = i;
		}
	}
}
