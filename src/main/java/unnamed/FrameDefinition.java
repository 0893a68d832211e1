/*
 * Decodes varbit.dat into a static table whose entries each name a varp and a low and a high bit.
 * load passes one shared DataReader through each entry's readOpcodes in turn, so each block must
 * be read to its end before the next block begins.
 */
package unnamed;

import java.util.Arrays;

public final class FrameDefinition {

	public static FrameDefinition[] definitions;
	public int varp;
	public int lowBit;
	public int highBit;
	private boolean isFlagged = false;

	/**
	 * Reads the count, then that many opcode blocks back to back. An existing definitions array is
	 * kept, grown when the count is larger, and its entries are reread in place.
	 */
	public static void load(Archive loader) {
		DataReader buffer = new DataReader(loader.getFile("varbit.dat"));
		int count = buffer.readUnsignedShort();
		if (definitions == null) {
			definitions = new FrameDefinition[count];
		} else if (definitions.length < count) {
			definitions = Arrays.copyOf(definitions, count);
		}

		for (int index = 0; index < count; index++) {
			if (definitions[index] == null) {
				definitions[index] = new FrameDefinition();
			}

			definitions[index].readOpcodes(buffer);
			if (definitions[index].isFlagged) {
				// Needs VarpDefinition.definitions loaded first, with an entry at this varp.
				VarpDefinition.definitions[definitions[index].varp].usedByVarbit = true;
			}
		}

		if (buffer.position != buffer.buffer.length) {
			System.out.println("varbit load mismatch");
		}
	}

	private FrameDefinition() {}

	/**
	 * Opcodes 10, 3 and 4 are read and their values dropped, and any other unknown opcode is only
	 * logged. An entry that is read again keeps any field its new block does not set.
	 */
	private void readOpcodes(DataReader buffer) {
		int opcode;
		while (true) {
			opcode = buffer.readUnsignedByte();
			if (opcode == 0) {
				return;
			}

			if (opcode == 1) {
				varp = buffer.readUnsignedShort();
				lowBit = buffer.readUnsignedByte();
				highBit = buffer.readUnsignedByte();
			} else if (opcode == 10) {
				buffer.readString();
			} else if (opcode == 2) {
				isFlagged = true;
			} else if (opcode == 3) {
				buffer.readInt();
			} else if (opcode == 4) {
				buffer.readInt();
			} else {
				System.out.println("Error unrecognised config code: " + opcode);
			}
		}
	}
}
