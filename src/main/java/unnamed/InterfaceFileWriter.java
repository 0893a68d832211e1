/*
 * Serializes every loaded widget definition into a file named interfaces in the working directory,
 * using a DataOutputStream. The file starts with the definition array's length as a short, then
 * each non-null entry in index order: its id, a fixed header of type, size and condition data,
 * then sections chosen by interfaceType and actionType. Three private helpers produce the compact
 * encodings: two-byte ids offset so a zero byte means absent, big-endian ints, and
 * newline-terminated strings. Any IOException propagates to the caller.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class InterfaceFileWriter {

	public static void writeInterfaces() throws IOException {
		DataOutputStream dos = new DataOutputStream(new FileOutputStream("interfaces"));
		// The array length, null slots included, is written, not the number of widgets that
		// follow.
		dos.writeShort(ClassDefinition.definitions.length);

		for (int i = 0; i < ClassDefinition.definitions.length; i++) {
			ClassDefinition definition = ClassDefinition.definitions[i];
			// Ids without a widget are skipped; the loader sizes the array past the stored ids.
			if (definition == null) {
				continue;
			}
			// The marker 0xffff tells the reader that a parent id and then the real index
			// follow.
			if (definition.parentId != -1) {
				// For example, parent 10 at index 25 writes the shorts 0xffff, 10, 25; a top-level
				// widget writes just 25.
				dos.writeShort(0xffff);
				dos.writeShort(definition.parentId);
				dos.writeShort(i);
			} else {
				dos.writeShort(i);
			}

			dos.writeByte(definition.interfaceType);
			dos.writeByte(definition.actionType);
			dos.writeShort(definition.contentType);
			dos.writeShort(definition.width);
			dos.writeShort(definition.height);
			dos.writeByte(definition.opacity);

			// An absent hover id costs one zero byte; a present one costs two, via
			// writeOffsetShort.
			if (definition.hoverType != -1) {
				writeOffsetShort(dos, definition.hoverType);
			} else {
				dos.writeByte(0);
			}

			if (definition.valueCompareType != null) {
				// Counts are written with writeByte, which keeps only the low 8 bits, so these
				// arrays must have at most 255 entries.
				dos.writeByte(definition.valueCompareType.length);
				if (definition.valueCompareType.length > 0) {
					// requiredValues is indexed in parallel with valueCompareType and must be at least as
					// long.
					for (int k = 0; k < definition.valueCompareType.length; k++) {
						dos.writeByte(definition.valueCompareType[k]);
						dos.writeShort(definition.requiredValues[k]);
					}

				}
			} else {
				dos.writeByte(0);
			}

			if (definition.valueIndexArray != null) {
				dos.writeByte(definition.valueIndexArray.length);
				if (definition.valueIndexArray.length > 0) {
					for (int k = 0; k < definition.valueIndexArray.length; k++) {
						// Inner lengths are shorts, unlike the byte-sized outer count.
						dos.writeShort(definition.valueIndexArray[k].length);

						for (int h = 0; h < definition.valueIndexArray[k].length; h++) {
							dos.writeShort(definition.valueIndexArray[k][h]);
						}

					}

				}
			} else {
				dos.writeByte(0);
			}

			// The sections below depend on interfaceType and actionType, and the reader must test them in the
			// same order.
			if (definition.interfaceType == 0) {
				dos.writeShort(definition.scrollMax);
				dos.writeBoolean(definition.isMouseoverTriggered);
				int childCount = 0;
				if (definition.children != null) {
					childCount = definition.children.length;
				}
				dos.writeShort(childCount);
				// childX and childY must be at least as long as children.
				for (int k = 0; k < childCount; k++) {
					dos.writeShort(definition.children[k]);
					dos.writeShort(definition.childX[k]);
					dos.writeShort(definition.childY[k]);
				}
			}

			if (definition.interfaceType == 1) {
				// Type 1 writes a constant zero short ahead of its flag.
				dos.writeShort(0);
				dos.writeBoolean(definition.flagM);
			}

			if (definition.interfaceType == 2) {
				dos.writeBoolean(definition.flag259);
				dos.writeBoolean(definition.isInventoryInterface);
				dos.writeBoolean(definition.usableItemInterface);
				dos.writeBoolean(definition.deletesTargetSlot);
				dos.writeByte(definition.invSpritePadX);
				dos.writeByte(definition.invSpritePadY);

				// Exactly 20 sub-widget flags are always written. A null sprites array writes
				// 20 false flags.
				for (int k = 0; k < 20; k++) {
					boolean hasSprite = false;
					if (definition.sprites != null) {
						hasSprite = definition.sprites[k] != null;
					}
					dos.writeBoolean(hasSprite);
					if (hasSprite) {
						dos.writeShort(definition.spritesX[k]);
						dos.writeShort(definition.spritesY[k]);
						writeString(dos, definition.sprites[k].name);
					}
				}

				// Type 2 always writes seven action strings, so actions must have at least seven
				// slots; null slots become empty strings.
				for (int k = 0; k < 7; k++) {
					if (definition.actions[k] == null) {
						writeString(dos, "");
					} else {
						writeString(dos, definition.actions[k]);
					}
				}
			}

			if (definition.interfaceType == 3) {
				dos.writeBoolean(definition.filled);
			}

			// A type 1 widget thus writes its zero short and flag, then these text settings, then
			// disabledColor below; type 4 writes text settings, two messages and four ints.
			if (definition.interfaceType == 4 || definition.interfaceType == 1) {
				dos.writeBoolean(definition.centerText);
				dos.writeByte(definition.textDrawingAreas);
				dos.writeBoolean(definition.textShadow);
			}

			if (definition.interfaceType == 4) {
				writeString(dos, definition.message);
				writeString(dos, definition.enabledMessage);
			}

			if (definition.interfaceType == 1 || definition.interfaceType == 3 || definition.interfaceType == 4) {
				writeInt(dos, definition.disabledColor);
			}

			if (definition.interfaceType == 3 || definition.interfaceType == 4) {
				writeInt(dos, definition.enabledColor);
				writeInt(dos, definition.colorMask);
				writeInt(dos, definition.extraInt239);
			}

			if (definition.interfaceType == 5) {
				if (definition.disabledSprite != null) {
					String spriteName = definition.disabledSprite.name;
					// Names that start with null are written as empty strings, the same as a
					// missing sprite.
					if (spriteName != null && !spriteName.startsWith("null")) {
						writeString(dos, spriteName);
					} else {
						writeString(dos, "");
					}
				} else {
					writeString(dos, "");
				}
				if (definition.enabledSprite != null) {
					String spriteName = definition.enabledSprite.name;
					if (spriteName != null && !spriteName.startsWith("null")) {
						writeString(dos, spriteName);
					} else {
						writeString(dos, "");
					}
				} else {
					writeString(dos, "");
				}
			}

			if (definition.interfaceType == 6) {
				if (definition.disabledMediaId != -1) {
					writeOffsetShort(dos, definition.disabledMediaId);
				} else {
					dos.writeByte(0);
				}
				if (definition.enabledMediaId != -1) {
					writeOffsetShort(dos, definition.enabledMediaId);
				} else {
					dos.writeByte(0);
				}
				if (definition.disabledAnimation != -1) {
					writeOffsetShort(dos, definition.disabledAnimation);
				} else {
					dos.writeByte(0);
				}
				if (definition.enabledAnimation != -1) {
					writeOffsetShort(dos, definition.enabledAnimation);
				} else {
					dos.writeByte(0);
				}
				dos.writeShort(definition.modelZoom);
				dos.writeShort(definition.modelRotationX);
				dos.writeShort(definition.modelRotationY);
			}

			if (definition.interfaceType == 7) {
				dos.writeBoolean(definition.centerText);
				dos.writeByte(definition.textDrawingAreas);
				dos.writeBoolean(definition.textShadow);
				writeInt(dos, definition.disabledColor);
				// Unlike type 2, the pad values here are written as shorts.
				dos.writeShort(definition.invSpritePadX);
				dos.writeShort(definition.invSpritePadY);
				dos.writeBoolean(definition.isInventoryInterface);

				// Five action slots are written here against seven for type 2.
				for (int k = 0; k < 5; k++) {
					if (definition.actions[k] == null) {
						writeString(dos, "");
					} else {
						writeString(dos, definition.actions[k]);
					}
				}

			}

			// Reached for type 2 widgets whatever their actionType, and for actionType 2 of any
			// type; targetMask must be non-null then.
			if (definition.actionType == 2 || definition.interfaceType == 2) {
				writeString(dos, definition.selectedActionName);
				writeString(dos, definition.spellName);
				dos.writeShort(definition.targetMask.flags);
			}

			if (definition.actionType == 1 || definition.actionType == 4 || definition.actionType == 5 || definition.actionType == 6) {
				// The three tooltips Ok, Select and Continue are stored as empty strings; tooltip
				// must be non-null for these action types or equals throws.
				if (definition.tooltip.equals("Ok") || definition.tooltip.equals("Select") || definition.tooltip.equals("Continue")) {
					writeString(dos, "");
				} else {
					writeString(dos, definition.tooltip);
				}
			}
		}
		dos.close();
	}

	// Two bytes, high byte offset by one so that a zero byte can mark an absent value
	private static void writeOffsetShort(DataOutputStream os, int val) throws IOException {
		// For example, 300 gives the bytes 2 and 44, and 0 gives 1 and 0; values must stay below
		// 0xFF00 to keep the first byte nonzero, since writeByte keeps only the low 8 bits.
		os.writeByte((val >> 8) + 1);
		os.writeByte(val);
	}

	private static void writeInt(DataOutputStream os, int val) throws IOException {
		// Writes the four bytes high to low, the same layout as DataOutputStream.writeInt.
		os.writeByte(val >> 24);
		os.writeByte(val >> 16);
		os.writeByte(val >> 8);
		os.writeByte(val);
	}

	private static void writeString(DataOutputStream os, String str) throws IOException {
		// Uses the platform default charset, and the newline is the terminator, so the text itself
		// must not contain one.
		os.write(str.getBytes());
		os.writeByte('\n');
	}
}
