package unnamed;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class InterfaceFileWriter {

	public static void writeInterfaces() throws IOException {
		DataOutputStream dos = new DataOutputStream(new FileOutputStream("interfaces"));
		// The definition count and every length below are written as shorts or bytes, so larger
		// values keep only their low bits.
		dos.writeShort(ClassDefinition.definitions.length);

		for (int i = 0; i < ClassDefinition.definitions.length; i++) {
			ClassDefinition definition = ClassDefinition.definitions[i];
			// The marker 0xffff tells the reader that a redirect id and then the real index
			// follow.
			if (definition.redirectId != -1) {
				dos.writeShort(0xffff);
				dos.writeShort(definition.redirectId);
				dos.writeShort(i);
			} else {
				dos.writeShort(i);
			}

			dos.writeByte(definition.type);
			dos.writeByte(definition.kind);
			dos.writeShort(definition.offsetX);
			dos.writeShort(definition.offsetY);
			dos.writeShort(definition.spriteId);
			dos.writeByte(definition.flags);

			// -1 is written as a single zero byte. Any other value takes two bytes with a non-zero
			// first byte.
			if (definition.modelId != -1) {
				writeUnsignedByteOrLong(dos, definition.modelId);
			} else {
				dos.writeByte(0);
			}

			if (definition.modelTypes != null) {
				dos.writeByte(definition.modelTypes.length);
				if (definition.modelTypes.length > 0) {
					// modelOffsets is indexed in parallel with modelTypes and must be at least as
					// long.
					for (int k = 0; k < definition.modelTypes.length; k++) {
						dos.writeByte(definition.modelTypes[k]);
						dos.writeShort(definition.modelOffsets[k]);
					}

				}
			} else {
				dos.writeByte(0);
			}

			if (definition.groupIndexes != null) {
				dos.writeByte(definition.groupIndexes.length);
				if (definition.groupIndexes.length > 0) {
					for (int k = 0; k < definition.groupIndexes.length; k++) {
						dos.writeShort(definition.groupIndexes[k].length);

						for (int h = 0; h < definition.groupIndexes[k].length; h++) {
							dos.writeShort(definition.groupIndexes[k][h]);
						}

					}

				}
			} else {
				dos.writeByte(0);
			}

			// The sections below depend on type and kind, and the reader must test them in the
			// same order.
			if (definition.type == 0) {
				dos.writeShort(definition.scriptId);
				dos.writeBoolean(definition.isInterface);
				int actionCount = 0;
				if (definition.actionIds != null) {
					actionCount = definition.actionIds.length;
				}
				dos.writeShort(actionCount);
				// actionData and actionValues must be at least as long as actionIds.
				for (int k = 0; k < actionCount; k++) {
					dos.writeShort(definition.actionIds[k]);
					dos.writeShort(definition.actionData[k]);
					dos.writeShort(definition.actionValues[k]);
				}
			}

			if (definition.type == 1) {
				// Type 1 writes a fixed zero short in this slot.
				dos.writeShort(0);
				dos.writeBoolean(definition.isPrivate);
			}

			if (definition.type == 2) {
				dos.writeBoolean(definition.hasInventory);
				dos.writeBoolean(definition.hasStatus);
				dos.writeBoolean(definition.hasMultiItems);
				dos.writeBoolean(definition.hasWidgetData);
				dos.writeByte(definition.optionType);
				dos.writeByte(definition.targetOption);

				// Exactly 20 sub-widget flags are always written. A null subWidgets array writes
				// 20 false flags.
				for (int k = 0; k < 20; k++) {
					boolean w = false;
					if (definition.subWidgets != null) {
						w = definition.subWidgets[k] != null;
					}
					dos.writeBoolean(w);
					if (w) {
						dos.writeShort(definition.subIds[k]);
						dos.writeShort(definition.subParams[k]);
						writeString(dos, definition.subWidgets[k].name);
					}
				}

				// Seven strings are always written, with null entries written as empty.
				for (int k = 0; k < 7; k++) {
					if (definition.strings[k] == null) {
						writeString(dos, "");
					} else {
						writeString(dos, definition.strings[k]);
					}
				}
			}

			if (definition.type == 3) {
				dos.writeBoolean(definition.isSwapable);
			}

			if (definition.type == 4 || definition.type == 1) {
				dos.writeBoolean(definition.isEnabled);
				dos.writeByte(definition.mode);
				dos.writeBoolean(definition.isDraggable);
			}

			if (definition.type == 4) {
				writeString(dos, definition.tooltip);
				writeString(dos, definition.tooltip2);
			}

			if (definition.type == 1 || definition.type == 3 || definition.type == 4) {
				writeInt(dos, definition.intA);
			}

			if (definition.type == 3 || definition.type == 4) {
				writeInt(dos, definition.intB);
				writeInt(dos, definition.intC);
				writeInt(dos, definition.intD);
			}

			if (definition.type == 5) {
				if (definition.leftItem != null) {
					String temp = definition.leftItem.name;
					// Names beginning with "null" are written as empty.
					if (temp != null && !temp.startsWith("null")) {
						writeString(dos, temp);
					} else {
						writeString(dos, "");
					}
				} else {
					writeString(dos, "");
				}
				if (definition.rightItem != null) {
					String temp = definition.rightItem.name;
					if (temp != null && !temp.startsWith("null")) {
						writeString(dos, temp);
					} else {
						writeString(dos, "");
					}
				} else {
					writeString(dos, "");
				}
			}

			if (definition.type == 6) {
				if (definition.optionA != -1) {
					writeUnsignedByteOrLong(dos, definition.optionA);
				} else {
					dos.writeByte(0);
				}
				if (definition.optionB != -1) {
					writeUnsignedByteOrLong(dos, definition.optionB);
				} else {
					dos.writeByte(0);
				}
				if (definition.optionC != -1) {
					writeUnsignedByteOrLong(dos, definition.optionC);
				} else {
					dos.writeByte(0);
				}
				if (definition.optionD != -1) {
					writeUnsignedByteOrLong(dos, definition.optionD);
				} else {
					dos.writeByte(0);
				}
				// The reader expects scrollWidth to appear twice, followed by scrollHeight.
				dos.writeShort(definition.scrollWidth);
				dos.writeShort(definition.scrollWidth);
				dos.writeShort(definition.scrollHeight);
			}

			if (definition.type == 7) {
				dos.writeBoolean(definition.isEnabled);
				dos.writeByte(definition.mode);
				dos.writeBoolean(definition.isDraggable);
				writeInt(dos, definition.intA);
				dos.writeShort(definition.optionType);
				dos.writeShort(definition.targetOption);
				dos.writeBoolean(definition.hasStatus);

				for (int k = 0; k < 5; k++) {
					if (definition.strings[k] == null) {
						writeString(dos, "");
					} else {
						writeString(dos, definition.strings[k]);
					}
				}

			}

			if (definition.kind == 2 || definition.type == 2) {
				writeString(dos, definition.text1);
				writeString(dos, definition.text2);
				dos.writeShort(definition.anim.id);
			}

			if (definition.kind == 1 || definition.kind == 4 || definition.kind == 5 || definition.kind == 6) {
				// These three button labels are written as empty.
				if (definition.text.equals("Ok") || definition.text.equals("Select") || definition.text.equals("Continue")) {
					writeString(dos, "");
				} else {
					writeString(dos, definition.text);
				}
			}
		}
		dos.close();
	}

	// Two bytes, high byte offset by one so that a zero byte can mark an absent value
	private static void writeUnsignedByteOrLong(DataOutputStream os, int val) throws IOException {
		os.writeByte((val >> 8) + 1);
		os.writeByte(val);
	}

	/**
	 * Big-endian, the same byte order as DataOutputStream.writeInt.
	 */
	private static void writeInt(DataOutputStream os, int val) throws IOException {
		os.writeByte(val >> 24);
		os.writeByte(val >> 16);
		os.writeByte(val >> 8);
		os.writeByte(val);
	}

	/**
	 * Uses the platform default charset. Strings end with '\n', so a string must not contain a
	 * newline.
	 */
	private static void writeString(DataOutputStream os, String str) throws IOException {
		os.write(str.getBytes());
		os.writeByte('\n');
	}
}
