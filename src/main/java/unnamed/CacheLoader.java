/*
 * Decodes the packed widget definition stream in the interface archive's "data" file into the
 * static ClassDefinition.definitions table, loading sprites from the sprite archive by name as it
 * goes. load reads records back to back until the buffer is used up. Most fields are present only
 * for certain interface or action types, so the if-blocks must keep their exact order and
 * conditions or every later record is misread. After decoding, load stores the sprite archive and
 * data on ClassDefinition and calls clearCaches. clearCaches runs InterfaceSetup.initialize with a
 * fresh registeredIds set and then drops the sprite cache.
 */
package unnamed;

import com.solvonex.client.Client;

import java.util.HashSet;

/**
 * Static-only loader that decodes the widget definition file into ClassDefinition.definitions.
 */
public final class CacheLoader {

    private CacheLoader() {
    }

    /**
     * interfaceArchive must hold a "data" file. spriteArchive may be null: then no sprite is
     * loaded, but every sprite name is still read so the stream stays aligned. Each call replaces
     * definitions and spriteCache outright, so tables from an earlier load are discarded.
     */
    public static void load(Archive interfaceArchive, Archive spriteArchive, byte[] spriteData) {
        // This 500-entry cache is live only while decoding and during the initialize call made by
        // clearCaches, which sets it to null at the end.
        ClassDefinition.spriteCache = new LruCache(500);
        DataReader filestream = new DataReader(interfaceArchive.getFile("data"));
        // The parent id carries over from record to record and changes only when a 65535 marker
        // appears, so consecutive children share the last parent read.
        int parentId = -1;
        int childCount = filestream.readUnsignedShort();
        // The array is indexed by widget id, not by record order, so a record whose id is at or
        // beyond this length throws ArrayIndexOutOfBoundsException.
        ClassDefinition.definitions = new ClassDefinition[childCount + 72600];
        // There is no terminator; decoding stops only when the position reaches the buffer length,
        // so the fields read for each record must match the stored layout byte for byte.
        while (filestream.position < filestream.buffer.length) {
            int childId = filestream.readUnsignedShort();
            // 65535 marks a new group: the next two shorts are the parent id for this and the
            // following records, then the real child id.
            if (childId == 65535) {
                parentId = filestream.readUnsignedShort();
                childId = filestream.readUnsignedShort();
            }
            // A repeated id overwrites the earlier definition in the table.
            ClassDefinition widget = ClassDefinition.definitions[childId] = new ClassDefinition();
            widget.id = childId;
            widget.parentId = parentId;
            widget.interfaceType = filestream.readUnsignedByte();
            widget.actionType = filestream.readUnsignedByte();
            widget.contentType = filestream.readUnsignedShort();
            widget.width = filestream.readUnsignedShort();
            widget.height = filestream.readUnsignedShort();
            widget.opacity = (byte) filestream.readUnsignedByte();
            widget.hoverType = filestream.readUnsignedByte();
            // Zero means no hover target and is stored as -1. Otherwise the byte minus one is the
            // high byte of a 16-bit id: bytes 3 and 10 give (2 << 8) + 10 = 522.
            if (widget.hoverType != 0) {
                widget.hoverType = (widget.hoverType - 1 << 8) + filestream.readUnsignedByte();
            } else {
                widget.hoverType = -1;
            }
            // Each compare-type byte pairs with the required value at the same index; a count of
            // zero leaves both arrays unset.
            int count = filestream.readUnsignedByte();
            int j;
            if (count > 0) {
                widget.valueCompareType = new byte[count];
                widget.requiredValues = new int[count];
                for (j = 0; j < count; j++) {
                    widget.valueCompareType[j] = (byte) filestream.readUnsignedByte();
                    widget.requiredValues[j] = filestream.readUnsignedShort();
                }
            }
            // Builds a jagged array: each row has its own short length, followed by that many
            // unsigned shorts.
            count = filestream.readUnsignedByte();
            if (count > 0) {
                widget.valueIndexArray = new int[count][];
                for (j = 0; j < count; j++) {
                    int length = filestream.readUnsignedShort();
                    widget.valueIndexArray[j] = new int[length];
                    for (int k = 0; k < length; k++) {
                        widget.valueIndexArray[j][k] = filestream.readUnsignedShort();
                    }
                }
            }
            // Type 0 is a container: child ids and their signed x and y offsets go into three
            // parallel arrays of the same length.
            if (widget.interfaceType == 0) {
                widget.scrollMax = filestream.readUnsignedShort();
                widget.isMouseoverTriggered = filestream.readUnsignedByte() == 1;
                j = filestream.readUnsignedShort();
                widget.children = new int[j];
                widget.childX = new short[j];
                widget.childY = new short[j];
                for (int childIndex = 0; childIndex < j; childIndex++) {
                    widget.children[childIndex] = filestream.readUnsignedShort();
                    widget.childX[childIndex] = (short) filestream.readSignedShort();
                    widget.childY[childIndex] = (short) filestream.readSignedShort();
                }
            }
            // Type 1 carries a short and a byte that are read only to keep the stream aligned; its
            // text settings and colour come in the shared blocks further down.
            if (widget.interfaceType == 1) {
                filestream.readUnsignedShort();
                filestream.readUnsignedByte();
            }
            if (widget.interfaceType == 2) {
                // One slot per grid cell, width times height, so a 4 by 7 grid yields 28 slots.
                widget.inv = new int[widget.width * widget.height];
                widget.invStackSizes = new int[widget.width * widget.height];
                widget.flag259 = filestream.readUnsignedByte() == 1;
                widget.isInventoryInterface = filestream.readUnsignedByte() == 1;
                widget.usableItemInterface = filestream.readUnsignedByte() == 1;
                widget.deletesTargetSlot = filestream.readUnsignedByte() == 1;
                widget.invSpritePadX = filestream.readUnsignedByte();
                widget.invSpritePadY = filestream.readUnsignedByte();
                // There are always 20 sprite slots, each preceded by a flag byte. Only flag 1
                // carries offsets and a name; the other slots keep offset 0 and a null sprite.
                widget.spritesX = new short[20];
                widget.spritesY = new short[20];
                widget.sprites = new Sprite[20];
                for (int slot = 0; slot < 20; slot++) {
                    int flag = filestream.readUnsignedByte();
                    if (flag == 1) {
                        widget.spritesX[slot] = (short) filestream.readSignedShort();
                        widget.spritesY[slot] = (short) filestream.readSignedShort();
                        String name = filestream.readString();
                        // Names take the form archive,index and are split at the last comma. A
                        // name without a comma or with a non-numeric tail throws. If spriteArchive is
                        // null, sprites are skipped but their bytes are still read.
                        if (spriteArchive != null && name.length() > 0) {
                            int comma = name.lastIndexOf(",");
                            widget.sprites[slot] = ClassDefinition.loadSprite(Integer.parseInt(name.substring(comma + 1)), spriteArchive, name.substring(0, comma), spriteData);
                        }
                    }
                }
                // The array has seven slots, but only five are read from the stream; slots 5 and 6
                // stay null unless the parent switch below fills them.
                widget.actions = new String[7];
                for (int actionIndex = 0; actionIndex < 5; actionIndex++) {
                    widget.actions[actionIndex] = filestream.readString();
                    // Empty strings are stored as null; non-empty ones pass through
                    // NumberParser.format.
                    if (widget.actions[actionIndex].length() == 0) {
                        widget.actions[actionIndex] = null;
                    } else {
                        widget.actions[actionIndex] = NumberParser.format(widget.actions[actionIndex]);
                    }
                }
                // These per-parent overrides run after the stream values, so for parents 3824 and
                // 3822 the action read into slot 4 is replaced. Labels built from
                // Client.amountLabel take its value at load time and do not follow later changes.
                switch (widget.parentId) {
                    case 1644:
                        widget.actions[2] = "Operate";
                        break;
                    case 5292:
                        widget.actions[5] = "Withdraw " + Client.amountLabel;
                        widget.actions[6] = "PlaceHolder";
                        break;
                    case 5063:
                        widget.actions[5] = "Bank " + Client.amountLabel;
                        break;
                    case 3824:
                        widget.actions[4] = "Buy X";
                        widget.actions[5] = "Buy " + Client.amountLabel;
                        break;
                    case 3822:
                        widget.actions[4] = "Sell X";
                        widget.actions[5] = "Sell " + Client.amountLabel;
                        break;
                }
            }
            if (widget.interfaceType == 3) {
                widget.filled = filestream.readUnsignedByte() == 1;
            }
            // Types 1 and 4 both carry text alignment, font index and shadow flag here, ahead of
            // type 4's messages.
            if (widget.interfaceType == 4 || widget.interfaceType == 1) {
                widget.centerText = filestream.readUnsignedByte() == 1;
                widget.textDrawingAreas = filestream.readUnsignedByte();
                widget.textShadow = filestream.readUnsignedByte() == 1;
            }
            if (widget.interfaceType == 4) {
                widget.message = filestream.readString();
                widget.message = NumberParser.format(widget.message);
                // In debug mode the formatted message is replaced by the widget id; both strings
                // are still read, so the stream stays aligned.
                if (ClassDefinition.debugMode) {
                    widget.message = Integer.toString(widget.id);
                }
                widget.enabledMessage = filestream.readString();
                widget.enabledMessage = NumberParser.format(widget.enabledMessage);
            }
            // Types 1, 3 and 4 read disabledColor first, and then only types 3 and 4 read three
            // more ints.
            if ((widget.interfaceType == 1) || (widget.interfaceType == 3) || (widget.interfaceType == 4)) {
                widget.disabledColor = filestream.readInt();
            }
            if ((widget.interfaceType == 3) || (widget.interfaceType == 4)) {
                widget.enabledColor = filestream.readInt();
                widget.colorMask = filestream.readInt();
                widget.extraInt239 = filestream.readInt();
            }
            // Type 5 holds two sprite names, disabled then enabled, each split and loaded the same
            // way as the inventory slot sprites.
            if (widget.interfaceType == 5) {
                String name = filestream.readString();
                if (spriteArchive != null && name.length() > 0) {
                    int comma = name.lastIndexOf(",");
                    widget.disabledSprite = ClassDefinition.loadSprite(Integer.parseInt(name.substring(comma + 1)), spriteArchive, name.substring(0, comma), spriteData);
                }
                name = filestream.readString();
                if (spriteArchive != null && name.length() > 0) {
                    int comma = name.lastIndexOf(",");
                    widget.enabledSprite = ClassDefinition.loadSprite(Integer.parseInt(name.substring(comma + 1)), spriteArchive, name.substring(0, comma), spriteData);
                }
            }
            // Each media and animation id uses the same two-byte form as hoverType, and a zero
            // first byte reads nothing more. A zero media byte leaves that media type and id
            // unchanged, while a zero animation byte gives -1.
            if (widget.interfaceType == 6) {
                count = filestream.readUnsignedByte();
                if (count != 0) {
                    widget.disabledMediaType = 1;
                    widget.disabledMediaId = (count - 1 << 8) + filestream.readUnsignedByte();
                }
                count = filestream.readUnsignedByte();
                if (count != 0) {
                    widget.enabledMediaType = 1;
                    widget.enabledMediaId = (count - 1 << 8) + filestream.readUnsignedByte();
                }
                count = filestream.readUnsignedByte();
                if (count != 0) {
                    widget.disabledAnimation = (count - 1 << 8) + filestream.readUnsignedByte();
                } else {
                    widget.disabledAnimation = -1;
                }
                count = filestream.readUnsignedByte();
                if (count != 0) {
                    widget.enabledAnimation = (count - 1 << 8) + filestream.readUnsignedByte();
                } else {
                    widget.enabledAnimation = -1;
                }
                widget.modelZoom = filestream.readUnsignedShort();
                widget.modelRotationX = filestream.readUnsignedShort();
                widget.modelRotationY = filestream.readUnsignedShort();
            }
            // Unlike type 2, type 7 reads its padding as signed shorts rather than bytes, and its
            // five actions are not passed through NumberParser.format.
            if (widget.interfaceType == 7) {
                widget.inv = new int[widget.width * widget.height];
                widget.invStackSizes = new int[widget.width * widget.height];
                widget.centerText = filestream.readUnsignedByte() == 1;
                widget.textDrawingAreas = filestream.readUnsignedByte();
                widget.textShadow = filestream.readUnsignedByte() == 1;
                widget.disabledColor = filestream.readInt();
                widget.invSpritePadX = filestream.readSignedShort();
                widget.invSpritePadY = filestream.readSignedShort();
                widget.isInventoryInterface = filestream.readUnsignedByte() == 1;
                widget.actions = new String[5];
                for (j = 0; j < 5; j++) {
                    widget.actions[j] = filestream.readString();
                    if (widget.actions[j].length() == 0) {
                        widget.actions[j] = null;
                    }
                }
            }
            // Read for any widget with action type 2 as well as for every type 2 widget; in the
            // stream it comes after the type 7 block and before type 8's message.
            if (widget.actionType == 2 || widget.interfaceType == 2) {
                widget.selectedActionName = filestream.readString();
                widget.spellName = filestream.readString();
                widget.targetMask = new BitFlags(filestream.readUnsignedShort());
            }
            if (widget.interfaceType == 8) {
                widget.message = filestream.readString();
            }
            // Tooltips are read for action types 1, 4, 5 and 6. An empty tooltip gets a default
            // label (Ok, Select or Continue), and a non-empty one is formatted.
            if ((widget.actionType == 1) || (widget.actionType == 4) || (widget.actionType == 5) || (widget.actionType == 6)) {
                widget.tooltip = filestream.readString();
                if (widget.tooltip.length() == 0) {
                    if (widget.actionType == 1) {
                        widget.tooltip = "Ok";
                    }
                    if (widget.actionType == 4) {
                        widget.tooltip = "Select";
                    }
                    if (widget.actionType == 5) {
                        widget.tooltip = "Select";
                    }
                    if (widget.actionType == 6) {
                        widget.tooltip = "Continue";
                    }
                } else {
                    widget.tooltip = NumberParser.format(widget.tooltip);
                }
            }
        }
        // These are stored after decoding so later sprite lookups can use them; clearCaches runs
        // last so initialization sees the complete table.
        ClassDefinition.resourceLoader = spriteArchive;
        ClassDefinition.spriteData = spriteData;
        clearCaches(false);
    }

    /**
     * With purgeSprites true, the sprite cache is replaced by a fresh 1000-entry one before
     * InterfaceSetup.initialize; with false, the cache already assigned is kept, which is the
     * 500-entry one when called from load. Either way the cache is set to null and registeredIds
     * is emptied once initialize returns.
     */
    public static void clearCaches(boolean purgeSprites) {
        if (purgeSprites) {
            ClassDefinition.spriteCache = new LruCache(1000);
        }
        // A fresh set is made for the initialize call; afterwards it is emptied, but the same set
        // object stays assigned.
        ClassDefinition.registeredIds = new HashSet<>();
        InterfaceSetup.initialize();
        ClassDefinition.spriteCache = null;
        ClassDefinition.registeredIds.clear();
    }
}
