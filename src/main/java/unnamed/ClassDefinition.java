/*
 * Builds and stores interface widget definitions: each instance describes one widget, and the
 * static definitions array holds them by id. The static factories create a widget in that array,
 * call registerId, and set its type, size, sprites, text and display conditions. The compound
 * factories also build a mouse-over layer and its children, then link them with allocateChildren
 * and setChildSlot. setChildSlot also copies the offset into a child definition that already
 * exists, so children are created before they are placed. buildModel turns a widget's media type
 * and id into a lit model through modelCache, and loadSprite loads named sprites through
 * spriteCache. The definitions array, and registeredIds unless ServerAddresses.reportErrors is
 * set, must exist before any factory that registers an id runs.
 */
package unnamed;

import com.solvonex.client.Client;
import com.solvonex.client.ServerAddresses;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * All instance state is public and mutable: the factories fill it in, and the hover and normal
 * callbacks change the sprite fields again after construction.
 */
public final class ClassDefinition {
    /**
     * One BitFlags(0) instance, built in the static block, is shared by every definition until a
     * spell factory assigns its own mask.
     */
    private static final BitFlags EMPTY_TARGET;
    public static final int TYPE_0 = 0;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
    public static final int TYPE_6 = 6;
    public static final int TYPE_7 = 7;
    public static final int TYPE_8 = 8;
    public static final int TYPE_9 = 9;
    /**
     * TYPE_7B has the same value as TYPE_7, so the two constants cannot be told apart at runtime.
     */
    public static final int TYPE_7B = 7;
    /**
     * Starts at -1; createModelSlotSized and createQuantitySlot store their model argument here.
     */
    public int slot = -1;
    public int mask;
    public Sprite disabledSprite;
    public int extraInt208;
    /**
     * Indexed by widget id. Each factory assigns its slot and replaces any earlier definition
     * there, and an id past the end throws ArrayIndexOutOfBoundsException.
     */
    public static ClassDefinition[] definitions;
    public Sprite[] sprites;
    /**
     * Runs parallel to valueCompareType and valueIndexArray: entry k is the value that condition k
     * is compared against.
     */
    public int[] requiredValues;
    public int contentType;
    public short[] spritesX;
    public boolean flagM;
    public int colorMask;
    public int actionType;
    public String spellName;
    public int enabledColor;
    public int width;
    public String tooltip;
    public String selectedActionName;
    public boolean centerText;
    public int scrollPosition;
    public String[] actions;
    /**
     * One row per condition. The factories write rows of three ints, such as {5, configId, 0}, or
     * of four ints, such as {4, 3214, itemId, 0}.
     */
    public int[][] valueIndexArray;
    public boolean filled;
    public String enabledMessage;
    public int hoverType;
    public int invSpritePadX;
    public int disabledColor;
    public int disabledMediaType;
    public int disabledMediaId;
    public int[] recolorTo;
    public int[] recolorFrom;
    public boolean deletesTargetSlot;
    public int parentId;
    /**
     * Starts as the shared empty mask; the spell factories replace the reference with a new
     * BitFlags rather than changing the shared one.
     */
    public BitFlags targetMask = EMPTY_TARGET;
    public int extraInt239;
    /**
     * Runs parallel to childX and childY: index k holds the id of child k and its offset inside
     * this widget.
     */
    public int[] children;
    public short[] childX;
    public boolean usableItemInterface;
    public int textDrawingAreas;
    public int invSpritePadY;
    /**
     * Gives the comparison code for each condition. Its length decides how many conditions exist,
     * and requiredValues and valueIndexArray must have the same length.
     */
    public byte[] valueCompareType;
    public int extraInt246;
    public short[] spritesY;
    public String message;
    public boolean isInventoryInterface;
    public int id;
    /**
     * Stack sizes, parallel to inv slot by slot; swapSlots moves both arrays together.
     */
    public int[] invStackSizes;
    public int[] inv;
    /**
     * Stored as a byte, so the factories that take an int opacity narrow it with a cast.
     */
    public byte opacity;
    public int enabledMediaType;
    public int enabledMediaId;
    public int disabledAnimation;
    public int enabledAnimation;
    public boolean flag259;
    public Sprite enabledSprite;
    public int scrollMax;
    public int interfaceType;
    public int xOffset;
    public boolean flag251;
    public int yOffset;
    public boolean isMouseoverTriggered;
    public int height;
    public boolean textShadow;
    public int modelZoom;
    public int modelRotationY;
    public int modelRotationX;
    public short[] childY;
    /**
     * Separate from children: addChild fills it with definition objects instead of ids.
     */
    public ClassDefinition[] childDefinitions;
    public int childIndex;
    /**
     * Written by setChildSlot into an already created child, and by the unregistered builders at
     * the end of the class from their x and y arguments.
     */
    public int parentOffsetX;
    public int parentOffsetY;
    /**
     * Maps a key packed from the file-name hash and the frame to a loaded Sprite; loadSprite reads
     * and fills it.
     */
    public static LruCache spriteCache;
    /**
     * Maps a packKey key to a ModelDefData built by buildModel; it is created in the static block
     * with the argument 30.
     */
    public static final LruCache modelCache;
    public boolean flagA;
    public boolean flagB;
    /**
     * Of these callbacks, this class assigns only hoverCallback and normalCallback, and always as
     * a pair.
     */
    public IndexedNode pressCallback;
    public IndexedNode hoverCallback;
    public IndexedNode normalCallback;
    public IndexedNode releaseCallback;
    public IndexedNode clickCallback;
    public IndexedNode dragCallback;
    public int scrollSpeed;
    public int scrollStep;
    public int scrollSize;
    /**
     * Keyed by button number, and each list keeps its runnables in the order they were added; the
     * map stays null until the first add.
     */
    public Map<Integer, List<Runnable>> clickListeners;
    public Map<Integer, List<Runnable>> hoverListeners;
    public Map<Integer, List<Runnable>> dragListeners;
    public static boolean debugMode = false;
    /**
     * resourceLoader and spriteData are passed on to loadSprite by every factory that loads a
     * sprite by file name.
     */
    public static Archive resourceLoader;
    public static byte[] spriteData;
    /**
     * Raw Set holding the boxed ids registered so far, used only to report ids that are assigned
     * twice.
     */
    public static Set registeredIds;

    /**
     * Records an id as used, so a second factory that writes the same definitions slot prints a
     * warning instead of replacing it silently.
     */
    public static void registerId(int id) {
        // When reportErrors is true no tracking is done at all, so duplicates go unreported.
        if (ServerAddresses.reportErrors) {
            return;
        }

        // A duplicate is only reported; the caller has already stored the new definition, so the
        // later widget wins.
        if (registeredIds.contains(id)) {
            System.out.println("OVERWRITTEN ID:" + id);
            return;
        }

        registeredIds.add(id);
    }

    /**
     * Combines i into mask with ValueFormatter.merge; buildModel later reads a value from mask
     * with ValueFormatter.extract(mask, 9) for media type 1.
     */
    public void addMask(int i) {
        mask = ValueFormatter.merge(mask, i);
    }

    /**
     * Replaces each sprite that is present with the result of its copy(); a null sprite stays
     * null.
     */
    public void copySprites() {
        if (disabledSprite != null) {
            disabledSprite = disabledSprite.copy();
        }

        if (enabledSprite != null) {
            enabledSprite = enabledSprite.copy();
        }
    }

    /**
     * Same pattern as copySprites, but with flip(); both sprites get the same treatment.
     */
    public void flipSprites() {
        if (disabledSprite != null) {
            disabledSprite = disabledSprite.flip();
        }

        if (enabledSprite != null) {
            enabledSprite = enabledSprite.flip();
        }
    }

    /**
     * The -1 defaults mark no child index, no hover target and no animation; factories that want
     * other values overwrite them.
     */
    public ClassDefinition() {
        childIndex = -1;
        hoverType = -1;
        disabledAnimation = -1;
        enabledAnimation = -1;
    }

    /**
     * Type 11 widget holding only a colour and opacity. The cast keeps only the low byte, so
     * opacity 300 is stored as 44.
     */
    public static void createSlot(int id, int opacity, int color) {
        ClassDefinition list = definitions[id] = new ClassDefinition();
        registerId(id);
        list.disabledColor = color;
        list.parentId = id;
        list.id = id;
        list.interfaceType = 11;
        list.actionType = 0;
        list.contentType = 0;
        list.opacity = (byte) opacity;
    }

    /**
     * Full-size 512 by 334 type 5 widget whose only sprite is the enabled one; disabledSprite
     * stays null.
     */
    public static void createButton(int id) {
        ClassDefinition widget = definitions[id] = new ClassDefinition();
        registerId(id);
        widget.id = id;
        widget.parentId = id;
        widget.interfaceType = 5;
        widget.actionType = 0;
        widget.contentType = 0;
        widget.opacity = 0;
        widget.enabledSprite = WidgetLookup.get(358);
        widget.width = 512;
        widget.height = 334;
        // The config id is derived from the widget id: for id 38330 it is 1000 + 38330 - 38324 =
        // 1006, with required value 1.
        addValueCheck(id, 1000 + id - 38324, 1);
    }

    /**
     * Replaces any existing conditions with a single one. definitions[id] must already exist, or
     * this throws NullPointerException.
     */
    public static void addValueCheck(int id, int configId, int requiredValue) {
        ClassDefinition widget = definitions[id];
        widget.valueCompareType = new byte[]{5};
        widget.requiredValues = new int[]{requiredValue};
        widget.valueIndexArray = new int[1][3];
        widget.valueIndexArray[0][0] = 5;
        widget.valueIndexArray[0][1] = configId;
        widget.valueIndexArray[0][2] = 0;
    }

    /**
     * Shorthand for createSelectDetailed with the tooltip "Select" and content type 0.
     */
    public static void createSelect(int id, int opacity, int color, boolean filled, int width, int height) {
        createSelectDetailed(id, opacity, color, filled, width, height, "Select", 0);
    }

    /**
     * Type 3 widget with action type 5, so it has both a fill colour and a clickable tooltip.
     */
    public static void createSelectDetailed(int id, int opacity, int color, boolean filled, int width, int height,
                                            String tooltip, int contentType) {
        ClassDefinition list = definitions[id] = new ClassDefinition();
        registerId(id);
        list.disabledColor = color;
        list.filled = filled;
        list.id = id;
        list.parentId = id;
        list.interfaceType = 3;
        list.actionType = 5;
        list.contentType = contentType;
        list.opacity = (byte) opacity;
        list.width = width;
        list.height = height;
        list.tooltip = tooltip;
    }

    /**
     * Same layout as createSelectDetailed, but actionType stays 0 and no tooltip is set.
     */
    public static void createCheckbox(int id, int opacity, int color, boolean filled, int width, int height, int contentType) {
        ClassDefinition list = definitions[id] = new ClassDefinition();
        registerId(id);
        list.disabledColor = color;
        list.filled = filled;
        list.id = id;
        list.parentId = id;
        list.interfaceType = 3;
        list.contentType = contentType;
        list.opacity = (byte) opacity;
        list.width = width;
        list.height = height;
    }

    /**
     * Unlike createButton, the sprite goes into disabledSprite and hoverType is set to 52.
     */
    public static void createIconButton(int id, int spriteId) {
        ClassDefinition widget = definitions[id] = new ClassDefinition();
        registerId(id);
        widget.id = id;
        widget.parentId = id;
        widget.interfaceType = 5;
        widget.actionType = 0;
        widget.contentType = 0;
        widget.opacity = 0;
        widget.hoverType = 52;
        widget.disabledSprite = WidgetLookup.get(spriteId);
        widget.width = 512;
        widget.height = 334;
    }

    /**
     * Turns an existing definition into a type 2 grid. inv and invStackSizes get one entry per
     * cell, so a 4 by 7 grid has 28 slots.
     */
    public static void setupContainer(ClassDefinition list, int width, int height, int padX, int padY, String[] actions) {
        list.width = width;
        list.height = height;
        list.inv = new int[width * height];
        list.invStackSizes = new int[width * height];
        list.usableItemInterface = false;
        list.isInventoryInterface = false;
        list.invSpritePadX = padX;
        list.invSpritePadY = padY;
        // Twenty sprite and offset slots are allocated regardless of the grid size.
        list.spritesX = new short[20];
        list.spritesY = new short[20];
        list.sprites = new Sprite[20];
        list.actions = new String[7];
        // actions has room for seven entries, so passing more than seven strings throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < actions.length; i++) {
            list.actions[i] = actions[i];
        }
        list.interfaceType = 2;
    }

    /**
     * Only changes the font index; definitions[id] must already exist.
     */
    public static void setTextDrawingAreas(int id, int font) {
        definitions[id].textDrawingAreas = font;
    }

    /**
     * Creates three definitions: the button at id, a mouse-over layer at hoverId, and a label at
     * hoverId + 1 shown inside that layer.
     */
    public static void createCompoundButton(int id, int spriteId, int enabledSpriteId, int configId, int width, int height,
                                            String tooltip, int hoverId, int ignoredX, int ignoredY, String hoverText) {
        ClassDefinition big = createLayer(id, LayerType.TAB);
        big.disabledSprite = WidgetLookup.get(spriteId);
        big.enabledSprite = WidgetLookup.get(enabledSpriteId);
        // A single condition on configId with compare type 1 and required value 1 decides whether
        // enabledSprite or disabledSprite applies.
        big.valueCompareType = new byte[1];
        big.valueCompareType[0] = 1;
        big.requiredValues = new int[1];
        big.requiredValues[0] = 1;
        big.valueIndexArray = new int[1][3];
        big.valueIndexArray[0][0] = 5;
        big.valueIndexArray[0][1] = configId;
        big.valueIndexArray[0][2] = 0;
        big.actionType = 4;
        big.width = width;
        big.hoverType = hoverId;
        big.parentId = id;
        big.id = id;
        big.interfaceType = 5;
        big.height = height;
        big.tooltip = tooltip;
        // The variable now points at the hover layer; the button at id keeps the settings made
        // above.
        big = createLayer(hoverId, LayerType.TAB);
        big.isMouseoverTriggered = true;
        big.interfaceType = 0;
        big.actionType = 0;
        big.hoverType = -1;
        big.parentId = hoverId;
        big.id = hoverId;
        // The label is created before setChildSlot so that setChildSlot finds it and can store its
        // offset.
        createLabel(hoverId + 1, hoverText);
        // allocateChildren must come before setChildSlot, which writes into the arrays without
        // growing them.
        big.allocateChildren(1);
        big.setChildSlot(0, hoverId + 1, 0, 0);
    }

    /**
     * An enabledSpriteId equal to spriteId loads the same sprite again, and -1 leaves
     * enabledSprite null.
     */
    public static void createToggleOption(int id, int spriteId, int enabledSpriteId, int width, int height, String tooltip) {
        ClassDefinition list = definitions[id] = new ClassDefinition();
        registerId(id);
        list.disabledSprite = WidgetLookup.get(spriteId);
        if (enabledSpriteId == spriteId) {
            list.enabledSprite = WidgetLookup.get(spriteId);
        } else if (enabledSpriteId != -1) {
            list.enabledSprite = WidgetLookup.get(enabledSpriteId);
        }
        list.tooltip = tooltip;
        list.contentType = 0;
        list.actionType = 1;
        list.width = width;
        list.hoverType = 52;
        list.parentId = id;
        list.id = id;
        list.interfaceType = 5;
        list.height = height;
    }

    public static void setSprite(int id, int spriteId) {
        ClassDefinition widget = definitions[id];
        widget.disabledSprite = WidgetLookup.get(spriteId);
    }

    /**
     * Rebuilds a special-attack bar that spans ids baseId - 12 to baseId + 12. definitions[baseId]
     * must already exist with at least 24 children, and baseId + 1 to baseId + 12 must exist too,
     * because these are changed in place.
     */
    public void createSpecialAttackPanel(int baseId) {
        createToggleOption(baseId - 12, 346, -1, 150, 26, "Use <col=ff00>Special Attack");
        // The eleven ids from baseId - 11 to baseId - 1 are replaced by bare definitions that are
        // not registered.
        for (int i = baseId - 11; i < baseId; i++) {
            createEmptySlot(i);
        }
        ClassDefinition widget_ = definitions[baseId - 12];
        widget_.width = 150;
        widget_.height = 26;
        // Replaces the 52 set by createToggleOption, so hovering the toggle shows layer 40005.
        widget_.hoverType = 40005;
        widget_ = definitions[baseId];
        widget_.width = 150;
        widget_.height = 26;
        // Child slots 0, 12 and 23 are rebound, and the offsets are copied into those child
        // definitions.
        widget_.setChildSlot(0, baseId - 12, 0, 0);
        widget_.setChildSlot(12, baseId + 1, 3, 7);
        widget_.setChildSlot(23, baseId + 12, 0, 0);
        // Moves children 13 through 22 up by one pixel each.
        for (int i = 13; i < 23; i++) {
            widget_.childY[i]--;
        }
        widget_ = definitions[baseId + 1];
        widget_.interfaceType = 5;
        widget_.disabledSprite = WidgetLookup.get(347);
        // The ten ids from baseId + 2 to baseId + 11 become sprite widgets, and each gets sprite
        // 346 plus its offset from baseId, so 348 up to 357.
        for (int i = baseId + 2; i < baseId + 12; i++) {
            widget_ = definitions[i];
            widget_.interfaceType = 5;
        }
        setSprite(baseId + 2, 348);
        setSprite(baseId + 3, 349);
        setSprite(baseId + 4, 350);
        setSprite(baseId + 5, 351);
        setSprite(baseId + 6, 352);
        setSprite(baseId + 7, 353);
        setSprite(baseId + 8, 354);
        setSprite(baseId + 9, 355);
        setSprite(baseId + 10, 356);
        setSprite(baseId + 11, 357);
        // Layer 40005 and its label 40006 are built only if absent, so repeated calls share them;
        // the child binding below is redone every time.
        if (definitions[40005] == null) {
            widget_ = createLayer(40005, LayerType.TAB);
            widget_.isMouseoverTriggered = true;
            widget_.interfaceType = 0;
            widget_.actionType = 0;
            widget_.hoverType = -1;
            widget_.parentId = 40005;
            widget_.id = 40005;
        }
        if (definitions[40006] == null) {
            createLabel(40006, "Select to perform a special\nattack.");
        }
        widget_ = definitions[40005];
        widget_.allocateChildren(1);
        widget_.setChildSlot(0, 40006, 0, 0);
        // The last widget becomes a 150 by 28 type 10 widget that scrolls one step at a time.
        widget_ = definitions[baseId + 12];
        widget_.width = 150;
        widget_.height = 28;
        widget_.interfaceType = 10;
        widget_.scrollSpeed = 1;
        widget_.scrollStep = 1;
    }

    /**
     * Sets a hover target on an existing widget and builds its mouse-over layer; definitions[id]
     * must already exist.
     */
    public static void createTextSlot(int id, int hoverId, String text) {
        ClassDefinition l = definitions[id];
        l.hoverType = hoverId;
        l = createMainSlot(hoverId);
        l.isMouseoverTriggered = true;
        l.interfaceType = 0;
        l.actionType = 0;
        l.hoverType = -1;
        l.parentId = hoverId;
        l.id = hoverId;
        // An existing label at hoverId + 1 is kept, so its text is not replaced on a second call.
        if (definitions[hoverId + 1] == null) {
            createLabel(hoverId + 1, text);
        }

        l.allocateChildren(1);
        l.setChildSlot(0, hoverId + 1, 0, 0);
    }

    /**
     * The font, text and colour come from the arguments; shadow is always on and centring only
     * when center is true.
     */
    public static void createTextLine(int id, String text, int font, int color, boolean center) {
        ClassDefinition l = definitions[id] = new ClassDefinition();
        registerId(id);
        if (center) {
            l.centerText = true;
        }
        l.textShadow = true;
        l.textDrawingAreas = font;
        l.message = text;
        l.disabledColor = color;
        l.id = id;
        l.interfaceType = 4;
    }

    /**
     * A type 5 widget with action type 4 that shows enabledSprite when configId meets required
     * value 1 under compare type 1.
     */
    public static void createLevelSlot(int id, int spriteId, int enabledSpriteId, int configId, int width, int height, String tooltip) {
        ClassDefinition l = createMainSlot(id);
        l.disabledSprite = WidgetLookup.get(spriteId);
        l.enabledSprite = WidgetLookup.get(enabledSpriteId);
        l.requiredValues = new int[1];
        l.requiredValues[0] = 1;
        l.valueCompareType = new byte[1];
        l.valueCompareType[0] = 1;
        l.valueIndexArray = new int[1][3];
        l.valueIndexArray[0][0] = 5;
        l.valueIndexArray[0][1] = configId;
        l.valueIndexArray[0][2] = 0;
        l.actionType = 4;
        l.width = width;
        l.hoverType = -1;
        l.parentId = id;
        l.id = id;
        l.interfaceType = 5;
        l.height = height;
        l.tooltip = tooltip;
    }

    /**
     * Same as createLevelSlot except that the required value is a parameter and the action type is
     * 5.
     */
    public static void createItemSlot(int id, int spriteId, int enabledSpriteId, int configId, int width, int height,
                                      String tooltip, int requiredValue) {
        ClassDefinition l = createMainSlot(id);
        l.disabledSprite = WidgetLookup.get(spriteId);
        l.enabledSprite = WidgetLookup.get(enabledSpriteId);
        l.requiredValues = new int[1];
        l.requiredValues[0] = requiredValue;
        l.valueCompareType = new byte[1];
        l.valueCompareType[0] = 1;
        l.valueIndexArray = new int[1][3];
        l.valueIndexArray[0][0] = 5;
        l.valueIndexArray[0][1] = configId;
        l.valueIndexArray[0][2] = 0;
        l.actionType = 5;
        l.width = width;
        l.hoverType = -1;
        l.parentId = id;
        l.id = id;
        l.interfaceType = 5;
        l.height = height;
        l.tooltip = tooltip;
    }

    /**
     * Swaps both the item and its stack size so the two parallel arrays stay aligned; both indexes
     * must be below inv.length.
     */
    public void swapSlots(int from, int to) {
        int i = inv[from];
        inv[from] = inv[to];
        inv[to] = i;
        i = invStackSizes[from];
        invStackSizes[from] = invStackSizes[to];
        invStackSizes[to] = i;
    }

    /**
     * Loads the sprite by file name and frame through loadSprite, so a failed load leaves
     * disabledSprite null.
     */
    public static void createSpriteSlot(int id, int frame, String name) {
        ClassDefinition widget = definitions[id] = new ClassDefinition();
        registerId(id);
        widget.disabledSprite = loadSprite(frame, resourceLoader, name, spriteData);
        widget.parentId = id;
        widget.id = id;
        widget.interfaceType = 5;
    }

    /**
     * Returns a cached sprite when present, otherwise builds one from the archive and caches it.
     */
    public static Sprite loadSprite(int frame, Archive loader, String filename, byte[] data) {
        // Frame 0 of "headicons" returns null before the cache is even checked.
        if (filename.equals("headicons") && frame == 0) {
            return null;
        }
        // The name hash is shifted left by 8 bits and the frame added, so hash 5 with frame 3
        // gives 1280 + 3 = 1283.
        long key = (StringHash.hash(filename) << 8) + frame;
        Sprite sprite = (Sprite) spriteCache.get(key);
        if (sprite != null) {
            return sprite;
        }
        Sprite newSprite;
        try {
            newSprite = new Sprite(loader, filename, frame, data);
            spriteCache.put(newSprite, key);
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("Unable to load sprite: " + filename + " " + frame);
            return null;
        }
        return newSprite;
    }

    /**
     * Takes the sprite from Client.resources by index and sizes the widget to it, so that sprite
     * must be non-null.
     */
    public static Sprite createSpriteFrom(int id, int spriteIndex) {
        ClassDefinition l = definitions[id] = new ClassDefinition();
        registerId(id);
        l.id = id;
        l.parentId = id;
        l.interfaceType = 5;
        l.actionType = 1;
        l.contentType = 0;
        l.opacity = 0;
        l.hoverType = 52;
        l.disabledSprite = Client.resources.getSprites()[spriteIndex];
        l.width = l.disabledSprite.width;
        l.height = l.disabledSprite.height;
        return l.disabledSprite;
    }

    /**
     * The type is shifted above bit 17 and the model id added below it, plus bit 32 for the
     * recoloured form. For type 1, model 100 and no recolour the key is 131072 + 100 = 131172.
     * The shift happens in int and is only then widened to long.
     */
    public static long packKey(int type, int modelId, boolean isRecolour) {
        return (type << 17) + modelId + (isRecolour ? 1L << 32 : 0);
    }

    /**
     * Picks the enabled or disabled media pair from active, builds or reuses the base model, then
     * applies the given recolours. It returns null when no media is set or a model source yields
     * nothing.
     */
    public ModelDefData buildModel(int secondary, int primary, boolean active) {
        int type = 0;
        int id = -1;
        if (active) {
            type = enabledMediaType;
            id = enabledMediaId;
        } else {
            type = disabledMediaType;
            id = disabledMediaId;
        }
        // A media type of 0 or an id of -1 means no model, so null is returned.
        if (type != 0 && id != -1) {
            // Whether a recolour list exists is part of the key, so plain and recoloured versions
            // of the same model are cached separately.
            long key = packKey(type, id, recolorFrom != null);
            ModelDefData model = (ModelDefData) modelCache.get(key);
            if (model == null) {
                switch (type) {
                    default:
                        break;

                    case 1:
                        model = ModelDefData.create(id, ValueFormatter.extract(mask, 9));
                        if (model == null) {
                            return null;
                        }
                        // Each pair maps recolorFrom[c] to recolorTo[c]; recolorTo must be at
                        // least as long as recolorFrom.
                        if (recolorFrom != null) {
                            for (int c = 0; c < recolorFrom.length; c++) {
                                model.recolor(recolorFrom[c], recolorTo[c]);
                            }
                        }
                        // Each built source is normalised and lit once before caching; types 1 to
                        // 5 use the same lighting arguments.
                        model.normalize();
                        model.setLighting(64, 768, -50, -10, -50, true);
                        break;

                    case 2:
                        model = ItemDefinitions.get(id).getModel();
                        if (model == null) {
                            return null;
                        }
                        model.normalize();
                        model.setLighting(64, 768, -50, -10, -50, true);
                        break;

                    case 3:
                        model = Client.modelCache.getModel();
                        if (model == null) {
                            return null;
                        }
                        model.normalize();
                        model.setLighting(64, 768, -50, -10, -50, true);
                        break;

                    case 4:
                        model = ItemDefinitions.get(id).getModel(50);
                        if (model == null) {
                            return null;
                        }
                        model.normalize();
                        model.setLighting(64, 768, -50, -10, -50, true);
                        break;

                    case 5:
                        model = ItemDefinitions.get(id).getAltModel();
                        if (model == null) {
                            return null;
                        }
                        model.normalize();
                        model.setLighting(64, 768, -50, -10, -50, true);
                        break;

                    case 6:
                        ItemDefinitions item = ItemDefinitions.get(id);
                        model = item.getModelWithTextures(Client.modelCache.archive, Client.itemTextures);
                        if (model == null) {
                            return null;
                        }
                        model.normalize();
                        // Lighting for type 6 is offset by the item's zoom values: zoomX 10 and
                        // zoomY 20 give 74 and 870 for the first two arguments.
                        model.setLighting(64 + item.zoomX, 850 + item.zoomY, -30, -50, -30, true);
                        break;
                }
                // Stored under the key, so later calls with the same type, id and recolour state
                // skip the build.
                modelCache.put(model, key);
            }
            // With no extra colours the cached instance itself is returned, so callers share it
            // and should not change it.
            if (primary == -1 && secondary == -1) {
                return model;
            }

            // flag becomes true when ModelFlags.isSet holds for either given id, and copy then
            // receives its negation.
            boolean flag = false;
            if (primary != -1) {
                flag |= ModelFlags.isSet(primary);
            }
            if (secondary != -1) {
                flag |= ModelFlags.isSet(secondary);
            }

            // The recolours go onto a copy, so the cached base model stays as it was.
            ModelDefData copy = model.copy(!flag);
            if (primary != -1) {
                copy.addRecolor(primary);
            }
            if (secondary != -1) {
                copy.addRecolor(secondary);
            }
            // build() runs after all recolours are added, and the finished copy is returned.
            copy.build();
            return copy;
        } else {
            return null;
        }
    }

    /**
     * Shorthand for createLayer with LayerType.MAIN, which most factories below start from.
     */
    public static ClassDefinition createMainSlot(int id) {
        return createLayer(id, LayerType.MAIN);
    }

    /**
     * Registers a new definition and takes its width and height from the layer type; hoverType -1
     * means no mouse-over target.
     */
    public static ClassDefinition createLayer(int id, LayerType layerType) {
        ClassDefinition c = definitions[id] = new ClassDefinition();
        registerId(id);
        c.id = id;
        c.parentId = id;
        c.width = layerType.getWidth();
        c.height = layerType.getHeight();
        c.hoverType = -1;
        return c;
    }

    /**
     * Registers a widget with only id and size set; parentId stays 0, unlike the factories that
     * set it to the id.
     */
    public static ClassDefinition createSizedSlot(int id, int width, int height) {
        ClassDefinition widget = definitions[id] = new ClassDefinition();
        registerId(id);
        widget.id = id;
        widget.width = width;
        widget.height = height;
        return widget;
    }

    /**
     * Replaces all three child arrays with new zeroed ones, so any earlier children are dropped.
     */
    public void allocateChildren(int amount) {
        children = new int[amount];
        childX = new short[amount];
        childY = new short[amount];
    }

    /**
     * Grows the child arrays to fit index i, keeping existing entries. Unlike setChildSlot it does
     * not write the offset into the child definition.
     */
    public void setChild(int i, int childId, int x, int y) {
        if (children == null) {
            children = new int[i + 1];
            childX = new short[i + 1];
            childY = new short[i + 1];
        }
        // With two children and i = 4 the arrays grow to length 5: entries 0 and 1 are copied, 2
        // and 3 stay 0, and 4 is set below.
        if (i >= children.length) {
            int[] newChildren = new int[i + 1];
            short[] newX = new short[i + 1];
            short[] newY = new short[i + 1];
            for (int j = 0; j < children.length; j++) {
                newChildren[j] = children[j];
                newX[j] = childX[j];
                newY[j] = childY[j];
            }
            children = newChildren;
            childX = newX;
            childY = newY;
        }
        children[i] = childId;
        childX[i] = (short) x;
        childY[i] = (short) y;
    }

    /**
     * Stores the child object at index i and grows the array as needed; child must not be null.
     */
    public void addChild(int i, ClassDefinition child) {
        if (childDefinitions == null) {
            childDefinitions = new ClassDefinition[i + 1];
        }
        int len = childDefinitions.length;
        if (i >= len) {
            ClassDefinition[] grown = new ClassDefinition[i + 1];

            for (int j = 0; j < len; j++) {
                grown[j] = childDefinitions[j];
            }
            childDefinitions = grown;
        }
        childDefinitions[i] = child;
        // The child takes this widget's id and records its index, so the id alone does not tell a
        // child from its parent.
        child.id = id;
        child.childIndex = i;
    }

    /**
     * Uses interface type 1337 and the given size and content type, on top of a MAIN layer.
     */
    public static ClassDefinition createHiddenSlot(int id, int width, int height, int contentType) {
        ClassDefinition l = createMainSlot(id);
        l.id = id;
        l.parentId = id;
        l.interfaceType = 1337;
        l.actionType = 0;
        l.contentType = contentType;
        l.width = width;
        l.height = height;
        l.opacity = 0;
        l.hoverType = -1;
        return l;
    }

    /**
     * Type 6 model widget with fixed media type 6 and id 20769; only the zoom comes from the
     * caller.
     */
    public static void createMenuEntry(int id, int zoom) {
        ClassDefinition c5 = createMainSlot(id);
        c5.id = id;
        c5.parentId = id;
        c5.interfaceType = 6;
        c5.actionType = 0;
        c5.width = 165;
        c5.height = 168;
        c5.opacity = 0;
        c5.hoverType = 0;
        c5.modelZoom = zoom;
        c5.modelRotationY = 0;
        c5.modelRotationX = 1024;
        c5.disabledMediaType = 6;
        c5.disabledMediaId = 20769;
        c5.disabledAnimation = -1;
        c5.enabledAnimation = -1;
    }

    /**
     * Zero-size type 4 text widget with a caller-chosen hover type; the font index is the last
     * argument.
     */
    public static void createSimpleText(int id, String text, int color, boolean center, boolean shadow, int hoverType, int font) {
        ClassDefinition l = createMainSlot(id);
        l.parentId = id;
        l.id = id;
        l.interfaceType = 4;
        l.actionType = 0;
        l.width = 0;
        l.height = 0;
        l.contentType = 0;
        l.opacity = 0;
        l.hoverType = hoverType;
        l.centerText = center;
        l.textShadow = shadow;
        l.textDrawingAreas = font;
        l.message = text;
        l.disabledColor = color;
    }

    /**
     * Text with height 11 and width 0, and no hover target.
     */
    public static void createTextEntry(int id, String text, int font, int color, boolean center, boolean shadow) {
        ClassDefinition c5 = createMainSlot(id);
        c5.parentId = id;
        c5.id = id;
        c5.interfaceType = 4;
        c5.actionType = 0;
        c5.width = 0;
        c5.height = 11;
        c5.contentType = 0;
        c5.opacity = 0;
        c5.hoverType = -1;
        c5.centerText = center;
        c5.textShadow = shadow;
        c5.textDrawingAreas = font;
        c5.message = text;
        c5.disabledColor = color;
    }

    /**
     * Type 10 widget carrying text plus scroll speed, step and size, and a colour mask.
     */
    public static void createIconEntry(int id, String text, int width, int height, int font, int color, int colorMask,
                                       boolean shadow, int scrollSpeed, int scrollStep, int scrollSize) {
        ClassDefinition l = createMainSlot(id);
        l.parentId = id;
        l.id = id;
        l.interfaceType = 10;
        l.width = width;
        l.height = height;
        l.hoverType = -1;
        l.textShadow = shadow;
        l.textDrawingAreas = font;
        l.message = text;
        l.disabledColor = color;
        l.scrollSpeed = scrollSpeed;
        l.scrollStep = scrollStep;
        l.scrollSize = scrollSize;
        l.colorMask = colorMask;
    }

    /**
     * Same as createTextEntry, but the width is a parameter.
     */
    public static void createTextEntryB(int id, String text, int font, int color, boolean center, boolean shadow, int width) {
        ClassDefinition l = createMainSlot(id);
        l.parentId = id;
        l.id = id;
        l.interfaceType = 4;
        l.actionType = 0;
        l.width = width;
        l.height = 11;
        l.contentType = 0;
        l.opacity = 0;
        l.hoverType = -1;
        l.centerText = center;
        l.textShadow = shadow;
        l.textDrawingAreas = font;
        l.message = text;
        l.disabledColor = color;
    }

    /**
     * Both size values and the colour mask are parameters here.
     */
    public static void createTextEntryC(int id, String text, int font, int color, boolean center, boolean shadow,
                                        int width, int height, int colorMask) {
        ClassDefinition l = createMainSlot(id);
        l.parentId = id;
        l.id = id;
        l.interfaceType = 4;
        l.actionType = 0;
        l.width = width;
        l.height = height;
        l.contentType = 0;
        l.opacity = 0;
        l.hoverType = -1;
        l.centerText = center;
        l.textShadow = shadow;
        l.textDrawingAreas = font;
        l.message = text;
        l.disabledColor = color;
        l.colorMask = colorMask;
    }

    /**
     * Same fields as createTextEntryB, with the width passed before the text.
     */
    public static void createTextEntryD(int id, int width, String text, int font, int color, boolean center, boolean shadow) {
        ClassDefinition l = createMainSlot(id);
        l.parentId = id;
        l.id = id;
        l.interfaceType = 4;
        l.actionType = 0;
        l.width = width;
        l.height = 11;
        l.contentType = 0;
        l.opacity = 0;
        l.hoverType = -1;
        l.centerText = center;
        l.textShadow = shadow;
        l.textDrawingAreas = font;
        l.message = text;
        l.disabledColor = color;
    }

    /**
     * Like createSimpleText, but it also sets colorMask to 16777215 and leaves opacity at its
     * default.
     */
    public static void createTextEntryE(int id, String text, int color, boolean center, boolean shadow, int hoverType, int font) {
        ClassDefinition l = createMainSlot(id);
        l.parentId = id;
        l.id = id;
        l.interfaceType = 4;
        l.actionType = 0;
        l.width = 0;
        l.height = 0;
        l.contentType = 0;
        l.hoverType = hoverType;
        l.centerText = center;
        l.textShadow = shadow;
        l.colorMask = 16777215;
        l.textDrawingAreas = font;
        l.message = text;
        l.disabledColor = color;
    }

    /**
     * These wrappers all call createSpriteFull with no enabled sprite, no config condition, an
     * empty tooltip and flag true; they differ only in hover sprite and size.
     */
    public static Sprite createSimpleSprite(int id, int spriteId) {
        return createSpriteFull(id, spriteId, -1, -1, 0, -1, 20, 20, "", true);
    }

    public static Sprite createSpriteSized(int id, int spriteId, int hoverSpriteId) {
        return createSpriteFull(id, spriteId, -1, -1, 0, hoverSpriteId, 20, 20, "", true);
    }

    public static Sprite createSpriteWithSize(int id, int spriteId, int width, int height) {
        return createSpriteFull(id, spriteId, -1, -1, 0, -1, width, height, "", true);
    }

    public static Sprite createSpriteWithSizeAt(int id, int spriteId, int hoverSpriteId, int width, int height) {
        return createSpriteFull(id, spriteId, -1, -1, 0, hoverSpriteId, width, height, "", true);
    }

    public static Sprite createNamedSprite(int id, int spriteId, int hoverSpriteId, int width, int height, String tooltip) {
        return createSpriteFull(id, spriteId, -1, -1, 0, hoverSpriteId, width, height, tooltip, true);
    }

    /**
     * Builds a type 5 sprite widget and returns its disabled sprite, which is null when spriteId
     * is -1. tooltip must not be null, since isEmpty is called on it.
     */
    public static Sprite createSpriteFull(int id, int spriteId, int enabledSpriteId, int configId, int requiredValue,
                                          int hoverSpriteId, int width, int height, String tooltip, boolean flag) {
        ClassDefinition widget = definitions[id] = new ClassDefinition();
        registerId(id);
        widget.id = id;
        widget.parentId = id;
        widget.interfaceType = 5;
        widget.width = width;
        widget.height = height;
        // A non-empty tooltip makes the widget clickable with action type 1; an empty one leaves
        // action type 0.
        if (!tooltip.isEmpty()) {
            widget.actionType = 1;
            widget.tooltip = tooltip;
        }

        if (spriteId != -1) {
            widget.disabledSprite = WidgetLookup.get(spriteId);
        }
        if (enabledSpriteId != -1) {
            widget.enabledSprite = WidgetLookup.get(enabledSpriteId);
        }
        // Hover swapping is wired only when a hover sprite is given; the sprites are looked up
        // once, here.
        if (hoverSpriteId != -1) {
            Sprite hover = WidgetLookup.get(hoverSpriteId);
            // On hover the hover sprite replaces disabledSprite, and also enabledSprite when flag
            // is true.
            widget.hoverCallback = new IndexedNode() {
                @Override
                public void run() {
                    widget.disabledSprite = hover;
                    if (flag) {
                        widget.enabledSprite = hover;
                    }
                }
            };
            // Restores the sprites captured at creation: disabledSprite from spriteId and, when
            // flag is true, enabledSprite from enabledSpriteId, or null for -1.
            widget.normalCallback = new IndexedNode() {
                public Sprite normalSprite = spriteId == -1 ? null : WidgetLookup.get(spriteId);

                @Override
                public void run() {
                    widget.disabledSprite = normalSprite;
                    if (flag) {
                        widget.enabledSprite = defaultSprite;
                    }
                }

                // Although declared after run, this field is set when the anonymous object is
                // constructed, so it is ready before run is first called.
                public Sprite defaultSprite = enabledSpriteId == -1 ? null : WidgetLookup.get(enabledSpriteId);
            };
        }
        // A config id of -1 adds no condition; otherwise one compare type 1 condition with the
        // given required value.
        if (configId != -1) {
            widget.valueCompareType = new byte[1];
            widget.requiredValues = new int[1];
            widget.valueCompareType[0] = 1;
            widget.requiredValues[0] = requiredValue;
            widget.valueIndexArray = new int[1][3];
            widget.valueIndexArray[0][0] = 5;
            widget.valueIndexArray[0][1] = configId;
            widget.valueIndexArray[0][2] = 0;
        }
        return widget.disabledSprite;
    }

    /**
     * An item-model slot at the fixed size 36 by 32.
     */
    public static void addSpriteModel(int id, int model) {
        createModelSlotSized(id, model, 36, 32);
    }

    /**
     * The model value is kept only in slot; no sprite or parentId is set.
     */
    public static void createModelSlotSized(int id, int model, int width, int height) {
        ClassDefinition widget = definitions[id] = new ClassDefinition();
        registerId(id);
        widget.id = id;
        widget.interfaceType = 5;
        widget.width = width;
        widget.height = height;

        widget.slot = model;
    }

    /**
     * Starts from createBlank's 512 by 700 and then overwrites the size with the arguments.
     */
    public static void createSpriteButton(int id, int spriteId, int width, int height, String tooltip, int contentType,
                                          int hoverType, int actionType) {
        ClassDefinition l = createBlank(id);
        l.id = id;
        l.parentId = id;
        l.interfaceType = 5;
        l.actionType = actionType;
        l.contentType = contentType;
        l.opacity = 0;
        l.hoverType = hoverType;
        l.disabledSprite = WidgetLookup.get(spriteId);
        l.width = width;
        l.height = height;
        l.tooltip = tooltip;
    }

    /**
     * Same result as createSpriteButton; the third argument is not read.
     */
    public static void createSpriteButtonB(int id, int spriteId, int ignored, int width, int height, String tooltip,
                                           int contentType, int hoverType, int actionType) {
        ClassDefinition l = createBlank(id);
        l.id = id;
        l.parentId = id;
        l.interfaceType = 5;
        l.actionType = actionType;
        l.contentType = contentType;
        l.opacity = 0;
        l.hoverType = hoverType;
        l.disabledSprite = WidgetLookup.get(spriteId);
        l.width = width;
        l.height = height;
        l.tooltip = tooltip;
    }

    /**
     * A mouse-over container sized to the sprite, holding one 512 by 334 sprite child at childId
     * with offset 0, 0.
     */
    public static void createStaticSlot(int id, int spriteId, int childId) {
        ClassDefinition l = createMainSlot(id);
        l.parentId = id;
        l.id = id;
        l.interfaceType = 0;
        l.actionType = 0;
        Sprite sp = WidgetLookup.get(spriteId);
        l.width = sp.width;
        l.height = sp.height;
        l.isMouseoverTriggered = true;
        l.opacity = 0;
        l.hoverType = -1;
        l.scrollMax = 0;
        // The child is built before allocateChildren and setChildSlot so its offset gets recorded.
        createFixedSlot(childId, spriteId);
        l.allocateChildren(1);
        l.setChildSlot(0, childId, 0, 0);
    }

    public static void createFixedSlot(int id, int spriteId) {
        ClassDefinition l = createMainSlot(id);
        l.id = id;
        l.parentId = id;
        l.interfaceType = 5;
        l.actionType = 0;
        l.contentType = 0;
        l.width = 512;
        l.height = 334;
        l.opacity = 0;
        l.hoverType = 52;
        l.disabledSprite = WidgetLookup.get(spriteId);
    }

    /**
     * Writes child index without growing the arrays, so allocateChildren or setChild must have
     * made them big enough.
     */
    public void setChildSlot(int index, int childId, int xp, int yp) {
        children[index] = childId;
        childX[index] = (short) xp;
        childY[index] = (short) yp;
        // The offset reaches the child only if the child already exists, so create children before
        // binding them.
        ClassDefinition c = definitions[childId];
        if (c != null) {
            c.parentOffsetX = xp;
            c.parentOffsetY = yp;
        }
    }

    /**
     * Sizes the widget to its sprite; if the sprite is missing it prints an error and returns,
     * leaving the widget registered with the MAIN layer size and no tooltip.
     */
    public static void createLabeledSprite(int id, int spriteId, String tooltip, int contentType, int hoverType, int actionType) {
        ClassDefinition l = createMainSlot(id);
        l.id = id;
        l.parentId = id;
        l.interfaceType = 5;
        l.actionType = actionType;
        l.contentType = contentType;
        l.opacity = 0;
        l.hoverType = hoverType;
        Sprite sprite = WidgetLookup.get(spriteId);
        if (sprite == null) {
            System.err.println("Could not load sprite " + spriteId);
            return;
        }
        l.disabledSprite = sprite;
        l.width = sprite.width;
        l.height = sprite.height;
        l.tooltip = tooltip;
    }

    /**
     * Like createLabeledSprite without the null check, so a missing sprite throws when reading its
     * width.
     */
    public static void createSpriteLabel(int id, int spriteId, String tooltip, int hoverType, int actionType) {
        ClassDefinition l = definitions[id] = new ClassDefinition();
        registerId(id);
        l.id = id;
        l.parentId = id;
        l.interfaceType = 5;
        l.actionType = actionType;
        l.contentType = 0;
        l.opacity = 0;
        l.hoverType = hoverType;
        l.disabledSprite = WidgetLookup.get(spriteId);
        l.width = l.disabledSprite.width;
        l.height = l.disabledSprite.height;
        l.tooltip = tooltip;
    }

    /**
     * A mouse-over layer at id with a type 9 label at id + 1 as its only child.
     */
    public static void createLabelSlot(int id, String text) {
        ClassDefinition l = createMainSlot(id);
        l.parentId = id;
        l.isMouseoverTriggered = true;
        l.hoverType = -1;
        createLabel(id + 1, text);

        l.allocateChildren(1);
        l.setChildSlot(0, id + 1, 0, 0);
    }

    /**
     * Type 9 widget whose text is message; its size comes from the MAIN layer.
     */
    public static void createLabel(int id, String text) {
        ClassDefinition l = createMainSlot(id);
        l.id = id;
        l.parentId = id;
        l.interfaceType = 9;
        l.message = text;
    }

    /**
     * Type 9 label with an explicit size, not built from a layer.
     */
    public static void createLabelDef(int id, String text, int width, int height) {
        ClassDefinition l = definitions[id] = new ClassDefinition();
        registerId(id);
        l.id = id;
        l.width = width;
        l.height = height;
        l.parentId = id;
        l.interfaceType = 9;
        l.message = text;
    }

    /**
     * Clickable type 4 text, 16 high, with opacity 31 and a tooltip.
     */
    public static void createRectText(int id, String text, String tooltip, int color, boolean center, boolean shadow,
                                      int font, int width) {
        ClassDefinition l = createMainSlot(id);
        l.parentId = id;
        l.id = id;
        l.interfaceType = 4;
        l.actionType = 1;
        l.width = width;
        l.height = 16;
        l.contentType = 0;
        l.opacity = 31;
        l.hoverType = -1;
        l.centerText = center;
        l.textShadow = shadow;
        l.textDrawingAreas = font;
        l.message = text;
        l.disabledColor = color;
        l.tooltip = tooltip;
    }

    /**
     * Height comes from the font's line height and width from the measured text, so the clickable
     * area fits the text exactly.
     */
    public static void createRectTextFromFont(int id, String text, String tooltip, int color, boolean center, boolean shadow, int font) {
        SpriteFont spriteFont = Client.resources.getFont(font);
        ClassDefinition l = createMainSlot(id);
        l.parentId = id;
        l.id = id;
        l.interfaceType = 4;
        l.actionType = 1;
        l.height = spriteFont.lineHeight;
        l.colorMask = 0xffffff;
        l.centerText = center;
        l.textShadow = shadow;
        l.textDrawingAreas = font;
        l.width = spriteFont.measureWidth(text);
        l.message = text;
        l.disabledColor = color;
        l.tooltip = tooltip;
    }

    /**
     * A clickable sprite with caller-given size, not measured from the sprite.
     */
    public static void createSpriteItem(int id, int spriteId, String tooltip, int hoverType, int actionType, int width, int height) {
        ClassDefinition l = definitions[id] = new ClassDefinition();
        registerId(id);
        l.id = id;
        l.parentId = id;
        l.interfaceType = 5;
        l.actionType = actionType;
        l.contentType = 0;
        l.opacity = 0;
        l.hoverType = hoverType;
        l.disabledSprite = WidgetLookup.get(spriteId);
        l.width = width;
        l.height = height;
        l.tooltip = tooltip;
    }

    /**
     * Like createLabelSlot, but the layer's parentId is left as createLayer set it, which is also
     * id.
     */
    public static void createLabelSlot2(int id, String text) {
        ClassDefinition l = createMainSlot(id);
        l.id = id;
        l.interfaceType = 0;
        l.isMouseoverTriggered = true;
        l.hoverType = -1;
        createLabel(id + 1, text);
        l.allocateChildren(1);
        l.setChildSlot(0, id + 1, 0, 0);
    }

    /**
     * The layer and its label share the given width and height; the layer's parentId stays 0.
     */
    public static void createLabelSlot3(int id, String text, int width, int height) {
        ClassDefinition l = definitions[id] = new ClassDefinition();
        registerId(id);
        l.id = id;
        l.width = width;
        l.height = height;
        l.isMouseoverTriggered = true;
        l.hoverType = -1;
        createLabelDef(id + 1, text, width, height);
        l.allocateChildren(1);
        l.setChildSlot(0, id + 1, 0, 0);
    }

    /**
     * A type 6 model widget with content type 328 and fixed zoom and rotation, but no media type
     * or id.
     */
    public static void createEmpty(int id) {
        ClassDefinition c5 = definitions[id] = new ClassDefinition();
        registerId(id);
        c5.id = id;
        c5.parentId = id;
        c5.interfaceType = 6;
        c5.actionType = 0;
        c5.contentType = 328;
        c5.width = 180;
        c5.height = 168;
        c5.opacity = 0;
        c5.hoverType = 0;
        c5.modelZoom = 560;
        c5.modelRotationY = 150;
        c5.modelRotationX = 0;
        c5.disabledAnimation = -1;
        c5.enabledAnimation = -1;
    }

    /**
     * The child is a 20 by 20 sprite widget, while the parent takes the real sprite size; the
     * sprite must be non-null.
     */
    public static void createSpriteSlot2(int id, int spriteId, int childId) {
        ClassDefinition l = createMainSlot(id);
        l.parentId = id;
        l.id = id;
        l.interfaceType = 0;
        l.actionType = 0;
        Sprite sprite = createSimpleSprite(childId, spriteId);
        l.width = sprite.width;
        l.height = sprite.height;
        l.isMouseoverTriggered = true;
        l.hoverType = -1;
        l.allocateChildren(1);
        l.setChildSlot(0, childId, 0, 0);
    }

    /**
     * Builds an infuse button that needs four item costs and a level, plus its tooltip layer at
     * hoverId. It uses ids hoverId, hoverId + 2 and hoverId + 4 to hoverId + 11, and
     * params.getValues() must have at least two entries.
     */
    public static void createInfuseSlot(int id, int hoverId, int spriteId, int enabledSpriteId, int hoverSpriteId,
                                        final ScriptParams params) {
        final ClassDefinition list = createMainSlot(id);
        list.id = id;
        // The parent is fixed at 1151 rather than the widget's own id.
        list.parentId = 1151;
        list.interfaceType = 5;
        list.actionType = 5;
        list.contentType = 0;

        list.hoverType = hoverId;
        Sprite activeSprite = WidgetLookup.get(enabledSpriteId);
        Sprite offSprite = WidgetLookup.get(spriteId);
        Sprite onSprite = WidgetLookup.get(hoverSpriteId);
        // Hover shows the hover sprite in both states, and normal puts back the off and active
        // sprites.
        list.hoverCallback = new IndexedNode() {
            @Override
            public void run() {
                list.disabledSprite = onSprite;
                list.enabledSprite = onSprite;
            }
        };
        list.normalCallback = new IndexedNode() {
            @Override
            public void run() {
                list.disabledSprite = offSprite;
                list.enabledSprite = activeSprite;
            }
        };
        list.disabledSprite = offSprite;
        list.enabledSprite = activeSprite;
        // The size comes from the active sprite, so that sprite must be non-null.
        list.width = activeSprite.width;
        list.height = activeSprite.height;

        String name = ItemDefinitions.get(params.getItemId()).name;
        int costItem1 = 12155;
        int costAmount1 = 1;
        int costItem2 = 18016;
        // The second cost amount comes from params.getCount(); the other three are 1.
        int costAmount2 = params.getCount();
        int costItem3 = params.getValues()[0];
        int costAmount3 = 1;
        int costItem4 = params.getValues()[1];
        int costAmount4 = 1;

        list.tooltip = "Infuse <col=ffb000>" + name;
        list.spellName = name;

        list.valueCompareType = new byte[5];
        list.requiredValues = new int[5];
        list.valueCompareType[0] = 3;
        // Each required value is one less than the amount, so a count of 3 gives 2.
        list.requiredValues[0] = costAmount1 - 1;
        list.valueCompareType[1] = 3;
        list.requiredValues[1] = costAmount2 - 1;
        list.valueCompareType[2] = 3;
        list.requiredValues[2] = costAmount3 - 1;
        list.valueCompareType[3] = 3;
        list.requiredValues[3] = costAmount4 - 1;
        list.valueCompareType[4] = 3;
        // The fifth condition is the level check, also stored as level - 1: level 40 gives 39.
        list.requiredValues[4] = params.getLevel() - 1;

        // Rows 0 to 3 use the four-int form ending in the item id and 0; row 4 uses the three-int
        // form {1, 6, 0}.
        list.valueIndexArray = new int[5][];
        list.valueIndexArray[0] = new int[4];
        list.valueIndexArray[0][0] = 4;
        list.valueIndexArray[0][1] = 3214;
        list.valueIndexArray[0][2] = costItem1;
        list.valueIndexArray[0][3] = 0;
        list.valueIndexArray[1] = new int[4];
        list.valueIndexArray[1][0] = 4;
        list.valueIndexArray[1][1] = 3214;
        list.valueIndexArray[1][2] = costItem2;
        list.valueIndexArray[1][3] = 0;
        list.valueIndexArray[2] = new int[4];
        list.valueIndexArray[2][0] = 4;
        list.valueIndexArray[2][1] = 3214;
        list.valueIndexArray[2][2] = costItem3;
        list.valueIndexArray[2][3] = 0;
        list.valueIndexArray[3] = new int[4];
        list.valueIndexArray[3][0] = 4;
        list.valueIndexArray[3][1] = 3214;
        list.valueIndexArray[3][2] = costItem4;
        list.valueIndexArray[3][3] = 0;
        list.valueIndexArray[4] = new int[3];
        list.valueIndexArray[4][0] = 1;
        list.valueIndexArray[4][1] = 6;
        list.valueIndexArray[4][2] = 0;

        ClassDefinition tooltip = createMainSlot(hoverId);
        tooltip.hoverType = -1;
        tooltip.isMouseoverTriggered = true;
        // Eleven children: background 39990, the title, 39991, then a count and a model for each
        // of the four costs.
        tooltip.allocateChildren(11);
        // 39990 and 39991 are not created here, so their offsets are recorded only if they exist
        // already.
        tooltip.setChildSlot(0, 39990, 0, 0);
        // Title such as "Level 40: " followed by the item name, using the fixed colour and font 1.
        createTextEntryE(hoverId + 2, "Level " + params.getLevel() + ": " + name, 16750623, true, true, 52, 1);
        tooltip.setChildSlot(1, hoverId + 2, 90, 4);
        tooltip.setChildSlot(2, 39991, 90, 19);
        // Each count and model pair is created just before it is bound, so setChildSlot can store
        // its offset.
        createItemCount(hoverId + 4, costAmount1, costItem1);
        tooltip.setChildSlot(3, hoverId + 4, 20, 66);
        addSpriteModel(hoverId + 5, costItem1);
        tooltip.setChildSlot(4, hoverId + 5, 4, 33);
        createItemCount(hoverId + 6, costAmount2, costItem2);
        tooltip.setChildSlot(5, hoverId + 6, 65, 66);
        addSpriteModel(hoverId + 7, costItem2);
        tooltip.setChildSlot(6, hoverId + 7, 49, 33);
        createItemCount(hoverId + 8, costAmount3, costItem3);
        tooltip.setChildSlot(7, hoverId + 8, 110, 66);
        addSpriteModel(hoverId + 9, costItem3);
        tooltip.setChildSlot(8, hoverId + 9, 94, 33);
        createItemCount(hoverId + 10, costAmount4, costItem4);
        tooltip.setChildSlot(9, hoverId + 10, 150, 66);
        addSpriteModel(hoverId + 11, costItem4);
        tooltip.setChildSlot(10, hoverId + 11, 134, 33);
    }

    /**
     * Like createInfuseSlot with one item cost: the name comes from the alternative item id and
     * the cost from the item id. It uses ids hoverId to hoverId + 3.
     */
    public static void createTransformSlot(int id, int hoverId, int spriteId, int enabledSpriteId, int hoverSpriteId,
                                           final ScriptParams params) {
        final ClassDefinition list = createMainSlot(id);
        list.id = id;
        list.parentId = 1151;
        list.interfaceType = 5;
        list.actionType = 5;
        list.hoverType = hoverId;
        Sprite activeSprite = WidgetLookup.get(enabledSpriteId);
        Sprite offSprite = WidgetLookup.get(spriteId);
        Sprite onSprite = WidgetLookup.get(hoverSpriteId);
        list.hoverCallback = new IndexedNode() {
            @Override
            public void run() {
                list.disabledSprite = onSprite;
                list.enabledSprite = onSprite;
            }
        };
        list.normalCallback = new IndexedNode() {
            @Override
            public void run() {
                list.disabledSprite = offSprite;
                list.enabledSprite = activeSprite;
            }
        };
        list.disabledSprite = offSprite;
        list.enabledSprite = activeSprite;
        list.width = activeSprite.width;
        list.height = activeSprite.height;

        int itemId = params.getItemId();
        String name = ItemDefinitions.get(params.getAltItemId()).name;

        list.tooltip = "Transform <col=ff9040>" + name;
        list.spellName = name;
        list.valueCompareType = new byte[2];
        list.requiredValues = new int[2];
        list.valueCompareType[0] = 3;
        // Required value 0 for the item condition, matching a displayed need of 1 under the amount
        // - 1 rule.
        list.requiredValues[0] = 0;
        list.valueCompareType[1] = 3;
        list.requiredValues[1] = params.getLevel() - 1;

        list.valueIndexArray = new int[2][];
        list.valueIndexArray[0] = new int[4];
        list.valueIndexArray[0][0] = 4;
        list.valueIndexArray[0][1] = 3214;
        list.valueIndexArray[0][2] = itemId;
        list.valueIndexArray[0][3] = 0;
        list.valueIndexArray[1] = new int[3];
        list.valueIndexArray[1][0] = 1;
        list.valueIndexArray[1][1] = 6;
        list.valueIndexArray[1][2] = 0;

        // All four children are created before the bindings below, which also rely on 39990 and
        // 39992 existing for their offsets.
        ClassDefinition tooltip = createMainSlot(hoverId);
        tooltip.hoverType = -1;
        tooltip.isMouseoverTriggered = true;
        tooltip.allocateChildren(5);
        createTextEntryE(hoverId + 1, "Level " + params.getLevel() + ": " + name, 16750623, true, true, 52, 1);
        createItemCount(hoverId + 2, 1, itemId);
        addSpriteModel(hoverId + 3, itemId);
        tooltip.setChildSlot(0, 39990, 0, 0);
        tooltip.setChildSlot(1, hoverId + 1, 90, 4);
        tooltip.setChildSlot(2, 39992, 90, 19);
        tooltip.setChildSlot(3, hoverId + 2, 87, 66);
        tooltip.setChildSlot(4, hoverId + 3, 70, 33);
    }

    /**
     * A sprite widget sized to the sprite, which must therefore be non-null.
     */
    public static void createTextSlot2(int id, int actionType, int contentType, int hoverType, int spriteId, String tooltip) {
        ClassDefinition l = createMainSlot(id);
        l.id = id;
        l.parentId = id;
        l.interfaceType = 5;
        l.actionType = actionType;
        l.contentType = contentType;
        l.hoverType = hoverType;
        Sprite sprite = WidgetLookup.get(spriteId);
        l.disabledSprite = sprite;
        l.width = sprite.width;
        l.height = sprite.height;
        l.tooltip = tooltip;
    }

    /**
     * Same fields as createSpriteItem.
     */
    public static void createSpriteSlot3(int id, int spriteId, String tooltip, int hoverType, int actionType, int width, int height) {
        ClassDefinition l = definitions[id] = new ClassDefinition();
        registerId(id);
        l.id = id;
        l.parentId = id;
        l.interfaceType = 5;
        l.actionType = actionType;
        l.contentType = 0;
        l.opacity = 0;
        l.hoverType = hoverType;
        l.disabledSprite = WidgetLookup.get(spriteId);
        l.width = width;
        l.height = height;
        l.tooltip = tooltip;
    }

    /**
     * A clickable sprite sized to itself, with hover type 52.
     */
    public static void createSpriteText(int id, int spriteId, String tooltip) {
        ClassDefinition l = definitions[id] = new ClassDefinition();
        registerId(id);
        l.id = id;
        l.parentId = id;
        l.interfaceType = 5;
        l.actionType = 1;
        l.contentType = 0;
        l.opacity = 0;
        l.hoverType = 52;
        l.disabledSprite = WidgetLookup.get(spriteId);
        l.width = l.disabledSprite.width;
        l.height = l.disabledSprite.height;
        l.tooltip = tooltip;
    }

    /**
     * The callbacks look up the hover or normal sprite each time they run instead of keeping one
     * captured copy.
     */
    public static void createTwoOptions(int id, int spriteId, int hoverSpriteId, String tooltip) {
        ClassDefinition l = definitions[id] = new ClassDefinition();
        registerId(id);
        l.id = id;
        l.parentId = id;
        l.interfaceType = 5;
        l.actionType = 1;

        l.disabledSprite = WidgetLookup.get(spriteId);
        l.hoverCallback = new IndexedNode() {
            @Override
            public void run() {
                l.disabledSprite = WidgetLookup.get(hoverSpriteId);
            }
        };
        l.normalCallback = new IndexedNode() {
            @Override
            public void run() {
                l.disabledSprite = WidgetLookup.get(spriteId);
            }
        };

        // With no sprite the size stays at zero.
        if (l.disabledSprite != null) {
            l.width = l.disabledSprite.width;
            l.height = l.disabledSprite.height;
        }
        l.tooltip = tooltip;
    }

    /**
     * Adds a compare type 1 condition on configId, plus hover and normal callbacks that swap only
     * disabledSprite.
     */
    public static void createOptionSlot(int id, int spriteId, int hoverSpriteId, int enabledSpriteId, int width, int height,
                                        int requiredValue, int actionType, int configId) {
        ClassDefinition l = createMainSlot(id);
        l.id = id;
        l.interfaceType = 5;
        l.actionType = actionType;

        l.disabledSprite = WidgetLookup.get(spriteId);
        l.valueCompareType = new byte[1];
        l.requiredValues = new int[1];
        l.valueCompareType[0] = 1;
        l.requiredValues[0] = requiredValue;
        l.valueIndexArray = new int[1][3];
        l.valueIndexArray[0][0] = 5;
        l.valueIndexArray[0][1] = configId;
        l.valueIndexArray[0][2] = 0;

        if (enabledSpriteId != -1) {
            l.enabledSprite = WidgetLookup.get(enabledSpriteId);
        }

        l.hoverCallback = new IndexedNode() {
            @Override
            public void run() {
                l.disabledSprite = WidgetLookup.get(hoverSpriteId);
            }
        };
        l.normalCallback = new IndexedNode() {
            @Override
            public void run() {
                l.disabledSprite = WidgetLookup.get(spriteId);
            }
        };

        // The given size is used only when the base sprite loaded; otherwise the MAIN layer size
        // stays.
        if (l.disabledSprite != null) {
            l.width = width;
            l.height = height;
        }
    }

    /**
     * Like createOptionSlot without the hover swap, but with a caller-chosen parent and a tooltip;
     * -1 for either sprite leaves it null.
     */
    public static void createSlotWithAction(int id, int parentId, int spriteId, int enabledSpriteId, int width, int height,
                                            String tooltip, int requiredValue, int actionType, int configId) {
        ClassDefinition l = createMainSlot(id);
        l.parentId = parentId;
        l.id = id;
        l.interfaceType = 5;
        l.actionType = actionType;
        l.contentType = 0;
        l.width = width;
        l.height = height;
        l.opacity = 0;
        l.hoverType = -1;
        l.valueCompareType = new byte[1];
        l.requiredValues = new int[1];
        l.valueCompareType[0] = 1;
        l.requiredValues[0] = requiredValue;
        l.valueIndexArray = new int[1][3];
        l.valueIndexArray[0][0] = 5;
        l.valueIndexArray[0][1] = configId;
        l.valueIndexArray[0][2] = 0;
        if (spriteId != -1) {
            l.disabledSprite = WidgetLookup.get(spriteId);
        }
        if (enabledSpriteId != -1) {
            l.enabledSprite = WidgetLookup.get(enabledSpriteId);
        }
        l.tooltip = tooltip;
    }

    /**
     * Adds a condition and an enabled sprite to an existing widget, replacing any earlier
     * conditions; definitions[id] must already exist.
     */
    public static void addSpriteCheck(int id, int configId, int requiredValue, int enabledSpriteId) {
        ClassDefinition l = definitions[id];
        l.valueCompareType = new byte[1];
        l.requiredValues = new int[1];
        l.valueCompareType[0] = 1;
        l.requiredValues[0] = requiredValue;
        l.valueIndexArray = new int[1][3];
        l.valueIndexArray[0][0] = 5;
        l.valueIndexArray[0][1] = configId;
        l.valueIndexArray[0][2] = 0;
        l.enabledSprite = WidgetLookup.get(enabledSpriteId);
    }

    /**
     * The same fields as createBlankSlot: a full-size 512 by 334 type 0 container with hover type
     * 0.
     */
    public static ClassDefinition createNumberSlot(int id) {
        ClassDefinition l10 = definitions[id] = new ClassDefinition();
        registerId(id);
        l10.id = id;
        l10.parentId = id;
        l10.interfaceType = 0;
        l10.actionType = 0;
        l10.contentType = 0;
        l10.width = 512;
        l10.height = 334;
        l10.opacity = 0;
        l10.hoverType = 0;
        return l10;
    }

    /**
     * A type 6 model view parented to 17011, with fixed rotation and no media set.
     */
    public static void createDetailSlot(int id, int width, int height, int zoom) {
        ClassDefinition l = createBlankSlot(id);
        l.parentId = 17011;
        l.interfaceType = 6;
        l.modelZoom = zoom;
        l.modelRotationY = 40;
        l.modelRotationX = 1900;
        l.height = height;
        l.width = width;
        l.hoverType = -1;
    }

    /**
     * Sets only the disabled media and animation; enabledAnimation stays at the constructor's -1.
     */
    public static void createStatSlot(int id, int width, int height, int rotationX, int rotationY, int zoom, int mediaId,
                                      int mediaType, int animation, int contentType) {
        ClassDefinition l = definitions[id] = new ClassDefinition();
        registerId(id);
        l.id = id;
        l.parentId = id;
        l.interfaceType = 6;
        l.width = width;
        l.disabledAnimation = animation;
        l.height = height;
        l.modelRotationX = rotationX;
        l.modelRotationY = rotationY;
        l.contentType = contentType;
        l.modelZoom = zoom;
        l.disabledMediaType = mediaType;
        l.disabledMediaId = mediaId;
    }

    /**
     * Both media states use type 11 and id 6 on a 150 by 150 model view.
     */
    public static void createStatSlots(int id) {
        ClassDefinition l = createBlank(id);
        l.interfaceType = 6;
        l.disabledMediaType = 11;
        l.enabledMediaType = 11;
        int defaultId = 9846;
        l.disabledMediaId = 6;
        l.enabledMediaId = 6;
        l.modelZoom = 2000;
        l.modelRotationY = 40;
        l.modelRotationX = 1800;
        l.height = 150;
        l.width = 150;
    }

    /**
     * A full-size 512 by 334 type 0 container with hover type 0.
     */
    public static ClassDefinition createBlankSlot(int id) {
        ClassDefinition l = definitions[id] = new ClassDefinition();
        registerId(id);
        l.id = id;
        l.parentId = id;
        l.interfaceType = 0;
        l.actionType = 0;
        l.contentType = 0;
        l.width = 512;
        l.height = 334;
        l.opacity = 0;
        l.hoverType = 0;
        return l;
    }

    /**
     * Builds a button at id and a 550 by 334 hover layer at hoverId holding a panel sprite and a
     * label. The label shows labelText in both states, and the panel's condition uses config 0
     * with required value 0.
     */
    public static void createTwoPanel(int id, int actionType, int hoverId, int spriteId, int width, int height, String tooltip,
                                      int panelId, int panelSpriteId, String ignoredText, int labelId, String labelText,
                                      int labelX, int labelY) {
        ClassDefinition l = createMainSlot(id);
        l.id = id;
        l.parentId = id;
        l.interfaceType = 5;
        l.actionType = actionType;
        l.contentType = 0;
        l.opacity = 0;
        l.hoverType = hoverId;
        l.disabledSprite = WidgetLookup.get(spriteId);
        l.width = width;
        l.tooltip = tooltip;
        l.height = height;

        l = createMainSlot(hoverId);
        l.parentId = hoverId;
        l.id = hoverId;
        l.interfaceType = 0;
        l.actionType = 0;
        l.width = 550;
        l.height = 334;
        l.isMouseoverTriggered = true;
        l.hoverType = -1;
        // Both children are created before allocateChildren and the bindings, so their offsets are
        // stored.
        createPanelChild(panelId, panelSpriteId, panelSpriteId, 0, 0);
        createLabelWithMessage(labelId, id, labelText, labelText, 0, 0);
        l.allocateChildren(2);
        l.setChildSlot(0, panelId, 15, 60);
        l.setChildSlot(1, labelId, labelX, labelY);
    }

    /**
     * Like createTwoPanel, but the button, panel and label share one condition on configId, so all
     * three switch state together.
     */
    public static void createFullPanel(int id, int actionType, int hoverId, int spriteId, int enabledSpriteId, int width,
                                       int height, int configId, int requiredValue, String tooltip, int panelId,
                                       int panelSpriteId, int panelEnabledSpriteId, String ignoredText, int labelId,
                                       String labelText, String labelHoverText, int labelX, int labelY) {
        ClassDefinition l = createMainSlot(id);
        l.id = id;
        l.parentId = id;
        l.interfaceType = 5;
        l.actionType = actionType;
        l.contentType = 0;
        l.opacity = 0;
        l.hoverType = hoverId;
        l.disabledSprite = WidgetLookup.get(spriteId);
        l.enabledSprite = WidgetLookup.get(enabledSpriteId);
        l.width = width;
        l.tooltip = tooltip;
        l.height = height;

        l.valueCompareType = new byte[1];
        l.requiredValues = new int[1];
        l.valueCompareType[0] = 1;
        l.requiredValues[0] = requiredValue;
        l.valueIndexArray = new int[1][3];
        l.valueIndexArray[0][0] = 5;
        l.valueIndexArray[0][1] = configId;
        l.valueIndexArray[0][2] = 0;

        l = createMainSlot(hoverId);
        l.parentId = hoverId;
        l.id = hoverId;
        l.interfaceType = 0;
        l.actionType = 0;
        l.width = 550;
        l.height = 334;
        l.isMouseoverTriggered = true;
        l.hoverType = -1;
        // The panel's enabled sprite and the label's hover text follow the same configId and
        // requiredValue as the button.
        createPanelChild(panelId, panelSpriteId, panelEnabledSpriteId, requiredValue, configId);
        createLabelWithMessage(labelId, id, labelText, labelHoverText, requiredValue, configId);
        l.allocateChildren(2);
        l.setChildSlot(0, panelId, 15, 60);
        l.setChildSlot(1, labelId, labelX, labelY);
    }

    /**
     * A full-size sprite panel whose sprite follows one compare type 1 condition.
     */
    public static void createPanelChild(int id, int spriteId, int enabledSpriteId, int requiredValue, int configId) {
        ClassDefinition l = createMainSlot(id);
        l.id = id;
        l.parentId = id;
        l.interfaceType = 5;
        l.actionType = 0;
        l.contentType = 0;
        l.width = 512;
        l.height = 334;
        l.opacity = 0;

        l.valueCompareType = new byte[1];
        l.requiredValues = new int[1];
        l.valueCompareType[0] = 1;
        l.requiredValues[0] = requiredValue;
        l.valueIndexArray = new int[1][3];
        l.valueIndexArray[0][0] = 5;
        l.valueIndexArray[0][1] = configId;
        l.valueIndexArray[0][2] = 0;

        l.disabledSprite = WidgetLookup.get(spriteId);
        l.enabledSprite = WidgetLookup.get(enabledSpriteId);
    }

    /**
     * A 512 by 700 type 0 container that several factories start from before narrowing the size.
     */
    public static ClassDefinition createBlank(int id) {
        ClassDefinition l = definitions[id] = new ClassDefinition();
        registerId(id);
        l.id = id;
        l.parentId = id;
        l.interfaceType = 0;
        l.actionType = 0;
        l.contentType = 0;
        l.width = 512;
        l.height = 700;
        l.opacity = 0;
        l.hoverType = -1;
        return l;
    }

    /**
     * A 1 by 1 type 2 grid parented to 5292, with one slot and empty child arrays; the Boolean
     * argument is not read.
     */
    public static void createEmptyStub(int id, Boolean ignored) {
        ClassDefinition l10 = definitions[id] = new ClassDefinition();
        registerId(id);
        l10.spritesX = new short[1];
        l10.invStackSizes = new int[1];
        l10.inv = new int[1];
        l10.spritesY = new short[1];
        l10.children = new int[0];
        l10.childX = new short[0];
        l10.childY = new short[0];
        l10.isInventoryInterface = false;
        l10.deletesTargetSlot = false;
        l10.usableItemInterface = false;
        l10.invStackSizes[0] = 0;
        l10.invSpritePadX = 24;
        l10.invSpritePadY = 24;
        l10.height = 1;
        l10.width = 1;
        l10.parentId = 5292;
        l10.id = id;
        l10.interfaceType = 2;
        l10.actionType = 0;
        l10.contentType = 0;
        l10.opacity = 0;
    }

    /**
     * A type 2 grid with one slot per cell and the row and column padding; useBiggerSlots is
     * stored in flag259.
     */
    public static void createContainer(int id, int width, int height, int boxPadding_x, int boxPadding_y, boolean useBiggerSlots, String... actions) {
        ClassDefinition boxOfGoodies = definitions[id] = new ClassDefinition();
        registerId(id);
        boxOfGoodies.inv = new int[height * width];
        boxOfGoodies.invStackSizes = new int[height * width];
        boxOfGoodies.spritesX = new short[20];
        boxOfGoodies.spritesY = new short[20];
        boxOfGoodies.sprites = new Sprite[20];
        boxOfGoodies.invSpritePadX = boxPadding_x;
        boxOfGoodies.invSpritePadY = boxPadding_y;
        boxOfGoodies.height = height;
        boxOfGoodies.width = width;
        boxOfGoodies.parentId = id;
        boxOfGoodies.id = id;
        boxOfGoodies.interfaceType = 2;
        boxOfGoodies.flag259 = useBiggerSlots;
        int actionsLen = actions.length;
        // Without actions the array stays null; with more than seven the copy throws
        // ArrayIndexOutOfBoundsException.
        if (actionsLen > 0) {
            boxOfGoodies.actions = new String[7];
            for (int i = 0; i < actionsLen; i++) {
                boxOfGoodies.actions[i] = actions[i];
            }
        }
    }

    /**
     * A label whose enabledMessage replaces its text when configId meets requiredValue under
     * compare type 1; ownerId is not read.
     */
    public static void createLabelWithMessage(int id, int ownerId, String text, String enabledText, int requiredValue, int configId) {
        createLabel(id, text);
        ClassDefinition l = definitions[id];
        l.enabledMessage = enabledText;
        l.valueCompareType = new byte[1];
        l.requiredValues = new int[1];
        l.valueCompareType[0] = 1;
        l.requiredValues[0] = requiredValue;
        l.valueIndexArray = new int[1][3];
        l.valueIndexArray[0][0] = 5;
        l.valueIndexArray[0][1] = configId;
        l.valueIndexArray[0][2] = 0;
    }

    /**
     * The color argument is not read; the text colour is fixed at 16750623.
     */
    public static void createActionSlot(int id, String text, String[] actions, int ignoredColor, boolean center,
                                        boolean shadow, int font, int width, int height) {
        ClassDefinition l = createMainSlot(id);
        l.parentId = id;
        l.id = id;
        l.interfaceType = 4;
        l.actionType = 1;
        l.width = width;
        l.height = height;
        l.contentType = 0;
        l.opacity = 31;
        l.hoverType = -1;
        l.centerText = center;
        l.textShadow = shadow;
        l.textDrawingAreas = font;
        l.message = text;
        l.disabledColor = 16750623;
        // The caller's array is stored itself, so later changes to it show up in the widget.
        l.actions = actions;
    }

    /**
     * Left-aligned shadowed text, 174 wide and 11 high.
     */
    public static void createTextSlot3(int id, String text, int font, int color) {
        ClassDefinition l = createMainSlot(id);
        l.id = id;
        l.parentId = id;
        l.interfaceType = 4;
        l.actionType = 0;
        l.width = 174;
        l.height = 11;
        l.contentType = 0;
        l.opacity = 0;
        l.hoverType = -1;
        l.centerText = false;
        l.textShadow = true;
        l.textDrawingAreas = font;
        l.message = text;
        l.disabledColor = color;
    }

    /**
     * Builds two 34 by 34 widgets under parent 22500: a clickable frame at id with a condition on
     * configId, and an icon at id + 1.
     */
    public static void createActivateSlots(int id, int requiredValue, int configId, int index, int iconIndex, String name, int hoverType) {
        ClassDefinition l = createBlank(id);
        l.id = id;
        l.parentId = 22500;
        l.interfaceType = 5;
        l.actionType = 4;
        l.contentType = 0;
        l.opacity = 0;
        l.hoverType = hoverType;
        l.disabledSprite = WidgetLookup.get(332);
        l.enabledSprite = null;
        l.width = 34;
        l.height = 34;
        l.valueCompareType = new byte[1];
        l.requiredValues = new int[1];
        l.valueCompareType[0] = 1;
        l.requiredValues[0] = requiredValue;
        l.valueIndexArray = new int[1][3];
        l.valueIndexArray[0][0] = 5;
        l.valueIndexArray[0][1] = configId;
        l.valueIndexArray[0][2] = 0;
        l.tooltip = "Activate<col=ff9040> " + name;
        l = createBlank(id + 1);
        l.id = id + 1;
        l.parentId = 22500;
        l.interfaceType = 5;
        l.actionType = 0;
        l.contentType = 0;
        l.opacity = 0;
        // The icon's sprites come from iconIndex: iconIndex 3 gives disabled 382 and enabled 362.
        l.disabledSprite = WidgetLookup.get(379 + iconIndex);
        l.enabledSprite = WidgetLookup.get(359 + iconIndex);
        l.width = 34;
        l.height = 34;
        l.valueCompareType = new byte[1];
        l.requiredValues = new int[1];
        // The icon uses compare type 2 with required value index + 1 and row {2, 5, 0}, so index 0
        // needs 1.
        l.valueCompareType[0] = 2;
        l.requiredValues[0] = index + 1;
        l.valueIndexArray = new int[1][3];
        l.valueIndexArray[0][0] = 2;
        l.valueIndexArray[0][1] = 5;
        l.valueIndexArray[0][2] = 0;
    }

    /**
     * Same pair as createActivateSlots, but built from TAB layers under parent 5608, with explicit
     * icon sprites and the ff7000 tooltip tag.
     */
    public static void createActivateSlots2(int id, int requiredValue, int configId, int index, int spriteId,
                                            int enabledSpriteId, String name) {
        ClassDefinition l = createLayer(id, LayerType.TAB);
        l.id = id;
        l.parentId = 5608;
        l.interfaceType = 5;
        l.actionType = 4;
        l.contentType = 0;
        l.opacity = 0;
        l.hoverType = -1;
        l.disabledSprite = WidgetLookup.get(332);
        l.enabledSprite = null;
        l.width = 34;
        l.height = 34;
        l.valueCompareType = new byte[1];
        l.requiredValues = new int[1];
        l.valueCompareType[0] = 1;
        l.requiredValues[0] = requiredValue;
        l.valueIndexArray = new int[1][3];
        l.valueIndexArray[0][0] = 5;
        l.valueIndexArray[0][1] = configId;
        l.valueIndexArray[0][2] = 0;
        l.tooltip = "Activate<col=ff7000> " + name;
        l = createLayer(id + 1, LayerType.TAB);
        l.id = id + 1;
        l.parentId = 5608;
        l.interfaceType = 5;
        l.actionType = 0;
        l.contentType = 0;
        l.opacity = 0;
        l.hoverType = -1;
        l.disabledSprite = WidgetLookup.get(spriteId);
        l.enabledSprite = WidgetLookup.get(enabledSpriteId);
        l.width = 34;
        l.height = 34;
        l.valueCompareType = new byte[1];
        l.requiredValues = new int[1];
        l.valueCompareType[0] = 2;
        l.requiredValues[0] = index + 1;
        l.valueIndexArray = new int[1][3];
        l.valueIndexArray[0][0] = 2;
        l.valueIndexArray[0][1] = 5;
        l.valueIndexArray[0][2] = 0;
    }

    /**
     * Replaces the tooltip of an existing widget; definitions[id] must already exist.
     */
    public static void setActivateMessage(int id, String message) {
        ClassDefinition l = definitions[id];
        l.tooltip = "Activate<col=ff7000> " + message;
    }

    /**
     * A 34 by 34 widget with no sprites whose hover shows a 512 by 334 layer with a text label at
     * hoverId + 1.
     */
    public static void createSlotPair(int id, int hoverId, int ignored, String text) {
        ClassDefinition l = createLayer(id, LayerType.TAB);
        l.id = id;
        l.parentId = 5608;
        l.interfaceType = 5;
        l.actionType = 0;
        l.contentType = 0;
        l.opacity = 0;
        l.hoverType = hoverId;
        l.enabledSprite = null;
        l.disabledSprite = null;
        l.width = 34;
        l.height = 34;

        l = createLayer(hoverId, LayerType.TAB);
        l.id = hoverId;
        l.parentId = 5608;
        l.interfaceType = 0;
        l.actionType = 0;
        l.contentType = 0;
        l.opacity = 0;
        l.hoverType = -1;
        l.width = 512;
        l.height = 334;
        l.isMouseoverTriggered = true;

        createLabel(hoverId + 1, text);
        l.allocateChildren(1);
        l.setChildSlot(0, hoverId + 1, 0, 0);
    }

    /**
     * Puts a blank definition at the slot without registering it, so no duplicate warning is
     * printed for it.
     */
    public static void createEmptySlot(int slot) {
        definitions[slot] = new ClassDefinition();
    }

    /**
     * Writes the index of every null slot in definitions, one per line, to unused_interfaces.txt
     * in the working directory.
     */
    public static void writeUnusedInterfaces() {
        PrintWriter writer;
        try {
            // If the file cannot be opened the stack trace is printed and nothing is written.
            writer = new PrintWriter(new File("unused_interfaces.txt"));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        try {
            for (int i = 0; i < definitions.length; i++) {
                ClassDefinition iface = definitions[i];
                if (iface == null) {
                    writer.println(i);
                }
            }
        } finally {
            // The writer is closed in finally, so the file is released even if the loop throws.
            writer.close();
        }
    }

    @Override
    public String toString() {
        // Some output labels differ from the field names, such as colorMask printed as anInt216
        // and actionType as atActionType. targetMask must be non-null.
        return "RSInterface [disabledSprite=" + disabledSprite + ", anInt208=" + extraInt208 + ", sprites="
                + Arrays.toString(sprites) + ", requiredValues=" + Arrays.toString(requiredValues) + ", contentType="
                + contentType + ", spritesX=" + Arrays.toString(spritesX) + ", anInt216=" + colorMask
                + ", atActionType=" + actionType + ", spellName=" + spellName + ", enabledColor=" + enabledColor
                + ", width=" + width + ", tooltip=" + tooltip + ", selectedActionName=" + selectedActionName
                + ", centerText=" + centerText + ", scrollPosition=" + scrollPosition + ", actions="
                + Arrays.toString(actions) + ", valueIndexArray=" + ArrayFormatter.format(valueIndexArray)
                + ", filled=" + filled + ", enabledMessage=" + enabledMessage + ", hoverType=" + hoverType
                + ", invSpritePadX=" + invSpritePadX + ", disabledColor=" + disabledColor + ", disabledMediaType="
                + disabledMediaType + ", disabledMediaID=" + disabledMediaId + ", deletesTargetSlot="
                + deletesTargetSlot + ", parentID=" + parentId + ", targetMask=" + targetMask.getFlags()
                + ", anInt239=" + extraInt239 + ", children=" + Arrays.toString(children) + ", childX="
                + Arrays.toString(childX) + ", usableItemInterface=" + usableItemInterface + ", textDrawingAreas="
                + textDrawingAreas + ", invSpritePadY=" + invSpritePadY + ", valueCompareType="
                + Arrays.toString(valueCompareType) + ", anInt246=" + extraInt246
                + ", spritesY=" + Arrays.toString(spritesY) + ", message=" + message
                + ", isInventoryInterface=" + isInventoryInterface + ", id=" + id + ", invStackSizes="
                + Arrays.toString(invStackSizes) + ", inv=" + Arrays.toString(inv) + ", opacity=" + opacity
                + ", enabledMediaType=" + enabledMediaType + ", enabledMediaID=" + enabledMediaId
                + ", disabledAnimation=" + disabledAnimation + ", enabledAnimation=" + enabledAnimation
                + ", aBoolean259=" + flag259 + ", enabledSprite=" + enabledSprite + ", scrollMax=" + scrollMax
                + ", interfaceType=" + interfaceType + ", xOffset=" + xOffset + ", aBoolean251=" + flag251
                + ", yOffset=" + yOffset + ", isMouseoverTriggered=" + isMouseoverTriggered + ", height=" + height
                + ", textShadow=" + textShadow + ", modelZoom=" + modelZoom + ", modelRotationY=" + modelRotationY
                + ", modelRotationX=" + modelRotationX + ", childY=" + Arrays.toString(childY) + "]";
    }

    /**
     * Builds a three-rune spell widget under parent 1151 plus its tooltip layer at id + 1, using
     * ids id to id + 7. Rune amounts and levelReq are passed one below what is shown, so the
     * conditions compare against the raw values.
     */
    public static void createSpellSlot(int id, int runeId1, int runeId2, int runeId3, int runeAmount1, int runeAmount2,
                                       int runeAmount3, int runeWidget2, int runeWidget3, int levelReq, String name,
                                       String description, int enabledSpriteId, int disabledSpriteId, int targetFlags,
                                       int actionType) {
        ClassDefinition l = createMainSlot(id);
        l.id = id;
        l.parentId = 1151;
        l.interfaceType = 5;
        l.actionType = actionType;
        l.contentType = 0;
        l.hoverType = id + 1;
        // The spell gets its own mask from targetFlags instead of the shared empty one.
        l.targetMask = new BitFlags(targetFlags);
        l.selectedActionName = "Cast on";
        l.width = 20;
        l.height = 20;
        l.tooltip = "Cast <col=ff00>" + name;
        l.spellName = name;

        // Four compare type 3 conditions: three rune counts and the level in row {1, 6, 0}.
        l.valueCompareType = new byte[4];
        l.requiredValues = new int[4];
        l.valueCompareType[0] = 3;
        // runeAmount1 is stored as is, while the tooltip shows runeAmount1 + 1; 2 shows as 3.
        l.requiredValues[0] = runeAmount1;
        l.valueCompareType[1] = 3;
        l.requiredValues[1] = runeAmount2;
        l.valueCompareType[2] = 3;
        l.requiredValues[2] = runeAmount3;
        l.valueCompareType[3] = 3;
        l.requiredValues[3] = levelReq;

        l.valueIndexArray = new int[4][];
        l.valueIndexArray[0] = new int[4];
        l.valueIndexArray[0][0] = 4;
        l.valueIndexArray[0][1] = 3214;
        l.valueIndexArray[0][2] = runeId1;
        l.valueIndexArray[0][3] = 0;
        l.valueIndexArray[1] = new int[4];
        l.valueIndexArray[1][0] = 4;
        l.valueIndexArray[1][1] = 3214;
        l.valueIndexArray[1][2] = runeId2;
        l.valueIndexArray[1][3] = 0;
        l.valueIndexArray[2] = new int[4];
        l.valueIndexArray[2][0] = 4;
        l.valueIndexArray[2][1] = 3214;
        l.valueIndexArray[2][2] = runeId3;
        l.valueIndexArray[2][3] = 0;
        l.valueIndexArray[3] = new int[3];
        l.valueIndexArray[3][0] = 1;
        l.valueIndexArray[3][1] = 6;
        l.valueIndexArray[3][2] = 0;
        l.enabledSprite = WidgetLookup.get(enabledSpriteId);
        l.disabledSprite = WidgetLookup.get(disabledSpriteId);

        // The tooltip layer holds nine children: background, title, description, three rune
        // widgets and three counts.
        ClassDefinition tooltip = createMainSlot(id + 1);
        tooltip.hoverType = -1;
        tooltip.isMouseoverTriggered = true;
        tooltip.allocateChildren(9);
        createSimpleSlotText(id + 2, 402);
        tooltip.setChildSlot(0, id + 2, 0, 0);
        // A levelReq of 54 shows as "Level 55".
        createSimpleText(id + 3, "Level " + (levelReq + 1) + ": " + name, 16750623, true, true, 52, 1);
        tooltip.setChildSlot(1, id + 3, 90, 4);
        createSimpleText(id + 4, description, 11495962, true, true, 52, 0);
        tooltip.setChildSlot(2, id + 4, 90, 19);
        // 30016 and the two rune widgets are not created here; their offsets are recorded only if
        // they already exist.
        tooltip.setChildSlot(3, 30016, 10, 30);
        tooltip.setChildSlot(4, runeWidget2, 70, 30);
        tooltip.setChildSlot(5, runeWidget3, 124, 30);
        // Passing runeAmount1 + 1 makes createItemCount store runeAmount1 again, so the count's
        // condition matches the spell's.
        createItemCount(id + 5, runeAmount1 + 1, runeId1);
        tooltip.setChildSlot(6, id + 5, 26, 66);
        createItemCount(id + 6, runeAmount2 + 1, runeId2);
        tooltip.setChildSlot(7, id + 6, 87, 66);
        createItemCount(id + 7, runeAmount3 + 1, runeId3);
        tooltip.setChildSlot(8, id + 7, 142, 66);
    }

    /**
     * The two-rune form of createSpellSlot, with three conditions and a seven-child tooltip whose
     * widgets are spaced wider.
     */
    public static void createSpellSlot2(int id, int runeId1, int runeId2, int runeAmount1, int runeAmount2, int runeWidget2,
                                        int levelReq, String name, String description, int enabledSpriteId,
                                        int disabledSpriteId, int targetFlags, int actionType) {
        ClassDefinition l = createMainSlot(id);
        l.id = id;
        l.parentId = 1151;
        l.interfaceType = 5;
        l.actionType = actionType;
        l.contentType = 0;
        l.hoverType = id + 1;
        l.targetMask = new BitFlags(targetFlags);
        l.selectedActionName = "Cast on";
        l.width = 20;
        l.height = 20;
        l.tooltip = "Cast <col=ff00>" + name;
        l.spellName = name;

        l.valueCompareType = new byte[3];
        l.requiredValues = new int[3];
        l.valueCompareType[0] = 3;
        l.requiredValues[0] = runeAmount1;
        l.valueCompareType[1] = 3;
        l.requiredValues[1] = runeAmount2;
        l.valueCompareType[2] = 3;
        l.requiredValues[2] = levelReq;

        l.valueIndexArray = new int[3][];
        l.valueIndexArray[0] = new int[4];
        l.valueIndexArray[0][0] = 4;
        l.valueIndexArray[0][1] = 3214;
        l.valueIndexArray[0][2] = runeId1;
        l.valueIndexArray[0][3] = 0;
        l.valueIndexArray[1] = new int[4];
        l.valueIndexArray[1][0] = 4;
        l.valueIndexArray[1][1] = 3214;
        l.valueIndexArray[1][2] = runeId2;
        l.valueIndexArray[1][3] = 0;
        l.valueIndexArray[2] = new int[3];
        l.valueIndexArray[2][0] = 1;
        l.valueIndexArray[2][1] = 6;
        l.valueIndexArray[2][2] = 0;
        l.enabledSprite = WidgetLookup.get(enabledSpriteId);
        l.disabledSprite = WidgetLookup.get(disabledSpriteId);

        ClassDefinition tooltip = createMainSlot(id + 1);
        tooltip.hoverType = -1;
        tooltip.isMouseoverTriggered = true;
        tooltip.allocateChildren(7);
        createSimpleSlotText(id + 2, 402);
        tooltip.setChildSlot(0, id + 2, 0, 0);
        createSimpleText(id + 3, "Level " + (levelReq + 1) + ": " + name, 16750623, true, true, 52, 1);
        tooltip.setChildSlot(1, id + 3, 90, 4);
        createSimpleText(id + 4, description, 11495962, true, true, 52, 0);
        tooltip.setChildSlot(2, id + 4, 90, 19);
        tooltip.setChildSlot(3, 30016, 33, 30);
        tooltip.setChildSlot(4, runeWidget2, 109, 30);
        createItemCount(id + 5, runeAmount1 + 1, runeId1);
        tooltip.setChildSlot(5, id + 5, 50, 66);
        createItemCount(id + 6, runeAmount2 + 1, runeId2);
        tooltip.setChildSlot(6, id + 6, 123, 66);
    }

    /**
     * A zero-size sprite with an empty tooltip and hover type 52, used as a tooltip background.
     */
    public static void createSimpleSlotText(int id, int spriteId) {
        ClassDefinition l = createMainSlot(id);
        l.id = id;
        l.parentId = id;
        l.interfaceType = 5;
        l.actionType = 0;
        l.contentType = 0;
        l.opacity = 0;
        l.hoverType = 52;
        l.disabledSprite = WidgetLookup.get(spriteId);
        l.width = 0;
        l.height = 0;
        l.tooltip = "";
    }

    /**
     * Text showing the held count of itemId over amount, switching colour by a single compare type
     * 3 condition.
     */
    public static void createItemCount(int id, int amount, int itemId) {
        ClassDefinition l = createMainSlot(id);
        l.id = id;
        l.parentId = 1151;
        l.interfaceType = 4;
        l.actionType = 0;
        l.contentType = 0;
        l.width = 0;
        l.height = 14;
        l.opacity = 0;
        l.hoverType = -1;

        l.valueCompareType = new byte[1];
        l.requiredValues = new int[1];
        l.valueCompareType[0] = 3;
        // Stored as amount - 1, so amount 3 gives 2.
        l.requiredValues[0] = amount - 1;

        l.valueIndexArray = new int[1][4];
        l.valueIndexArray[0][0] = 4;
        l.valueIndexArray[0][1] = 3214;
        l.valueIndexArray[0][2] = itemId;
        l.valueIndexArray[0][3] = 0;

        l.centerText = true;
        l.textDrawingAreas = 0;
        l.textShadow = true;
        // With amount 3 the message is "%1/3"; the %1 part is left for the renderer to fill.
        l.message = "%1/" + amount + "";
        l.disabledColor = 12582912;
        l.enabledColor = 49152;
    }

    /**
     * Same widget as createSpellSlot, with a taller tooltip: the description sits at y 34, the
     * runes at 61 and the counts at 92.
     */
    public static void createSpellSlot3(int id, int runeId1, int runeId2, int runeId3, int runeAmount1, int runeAmount2,
                                        int runeAmount3, int runeWidget2, int runeWidget3, int levelReq, String name,
                                        String description, int enabledSpriteId, int disabledSpriteId, int targetFlags,
                                        int actionType) {
        ClassDefinition l = createMainSlot(id);
        l.id = id;
        l.parentId = 1151;
        l.interfaceType = 5;
        l.actionType = actionType;
        l.contentType = 0;
        l.hoverType = id + 1;
        l.targetMask = new BitFlags(targetFlags);
        l.selectedActionName = "Cast on";
        l.width = 20;
        l.height = 20;
        l.tooltip = "Cast <col=ff00>" + name;
        l.spellName = name;

        l.valueCompareType = new byte[4];
        l.requiredValues = new int[4];
        l.valueCompareType[0] = 3;
        l.requiredValues[0] = runeAmount1;
        l.valueCompareType[1] = 3;
        l.requiredValues[1] = runeAmount2;
        l.valueCompareType[2] = 3;
        l.requiredValues[2] = runeAmount3;
        l.valueCompareType[3] = 3;
        l.requiredValues[3] = levelReq;

        l.valueIndexArray = new int[4][];
        l.valueIndexArray[0] = new int[4];
        l.valueIndexArray[0][0] = 4;
        l.valueIndexArray[0][1] = 3214;
        l.valueIndexArray[0][2] = runeId1;
        l.valueIndexArray[0][3] = 0;
        l.valueIndexArray[1] = new int[4];
        l.valueIndexArray[1][0] = 4;
        l.valueIndexArray[1][1] = 3214;
        l.valueIndexArray[1][2] = runeId2;
        l.valueIndexArray[1][3] = 0;
        l.valueIndexArray[2] = new int[4];
        l.valueIndexArray[2][0] = 4;
        l.valueIndexArray[2][1] = 3214;
        l.valueIndexArray[2][2] = runeId3;
        l.valueIndexArray[2][3] = 0;
        l.valueIndexArray[3] = new int[3];
        l.valueIndexArray[3][0] = 1;
        l.valueIndexArray[3][1] = 6;
        l.valueIndexArray[3][2] = 0;
        l.enabledSprite = WidgetLookup.get(enabledSpriteId);
        l.disabledSprite = WidgetLookup.get(disabledSpriteId);

        ClassDefinition tooltip = createMainSlot(id + 1);
        tooltip.isMouseoverTriggered = true;
        tooltip.hoverType = -1;
        tooltip.allocateChildren(9);
        createSimpleSlotText(id + 2, 402);
        tooltip.setChildSlot(0, id + 2, 0, 0);
        createSimpleText(id + 3, "Level " + (levelReq + 1) + ": " + name, 16750623, true, true, 52, 1);
        tooltip.setChildSlot(1, id + 3, 90, 4);
        createSimpleText(id + 4, description, 11495962, true, true, 52, 0);
        tooltip.setChildSlot(2, id + 4, 90, 34);
        tooltip.setChildSlot(3, 30016, 14, 61);
        tooltip.setChildSlot(4, runeWidget2, 74, 61);
        tooltip.setChildSlot(5, runeWidget3, 130, 61);
        createItemCount(id + 5, runeAmount1 + 1, runeId1);
        tooltip.setChildSlot(6, id + 5, 26, 92);
        createItemCount(id + 6, runeAmount2 + 1, runeId2);
        tooltip.setChildSlot(7, id + 6, 87, 92);
        createItemCount(id + 7, runeAmount3 + 1, runeId3);
        tooltip.setChildSlot(8, id + 7, 142, 92);
    }

    /**
     * Like createSpellSlot3, with background sprite 404 and tooltip rows at y 21, 48 and 79.
     */
    public static void createSpellSlot4(int id, int runeId1, int runeId2, int runeId3, int runeAmount1, int runeAmount2,
                                        int runeAmount3, int runeWidget2, int runeWidget3, int levelReq, String name,
                                        String description, int enabledSpriteId, int disabledSpriteId, int targetFlags,
                                        int actionType) {
        ClassDefinition l = createMainSlot(id);
        l.id = id;
        l.parentId = 1151;
        l.interfaceType = 5;
        l.actionType = actionType;
        l.contentType = 0;
        l.hoverType = id + 1;
        l.targetMask = new BitFlags(targetFlags);
        l.selectedActionName = "Cast on";
        l.width = 20;
        l.height = 20;
        l.tooltip = "Cast <col=ff00>" + name;
        l.spellName = name;

        l.valueCompareType = new byte[4];
        l.requiredValues = new int[4];
        l.valueCompareType[0] = 3;
        l.requiredValues[0] = runeAmount1;
        l.valueCompareType[1] = 3;
        l.requiredValues[1] = runeAmount2;
        l.valueCompareType[2] = 3;
        l.requiredValues[2] = runeAmount3;
        l.valueCompareType[3] = 3;
        l.requiredValues[3] = levelReq;

        l.valueIndexArray = new int[4][];
        l.valueIndexArray[0] = new int[4];
        l.valueIndexArray[0][0] = 4;
        l.valueIndexArray[0][1] = 3214;
        l.valueIndexArray[0][2] = runeId1;
        l.valueIndexArray[0][3] = 0;
        l.valueIndexArray[1] = new int[4];
        l.valueIndexArray[1][0] = 4;
        l.valueIndexArray[1][1] = 3214;
        l.valueIndexArray[1][2] = runeId2;
        l.valueIndexArray[1][3] = 0;
        l.valueIndexArray[2] = new int[4];
        l.valueIndexArray[2][0] = 4;
        l.valueIndexArray[2][1] = 3214;
        l.valueIndexArray[2][2] = runeId3;
        l.valueIndexArray[2][3] = 0;
        l.valueIndexArray[3] = new int[3];
        l.valueIndexArray[3][0] = 1;
        l.valueIndexArray[3][1] = 6;
        l.valueIndexArray[3][2] = 0;
        l.enabledSprite = WidgetLookup.get(enabledSpriteId);
        l.disabledSprite = WidgetLookup.get(disabledSpriteId);

        ClassDefinition tooltip = createMainSlot(id + 1);
        tooltip.hoverType = -1;
        tooltip.isMouseoverTriggered = true;
        tooltip.allocateChildren(9);
        createSimpleSlotText(id + 2, 404);
        tooltip.setChildSlot(0, id + 2, 0, 0);
        createSimpleText(id + 3, "Level " + (levelReq + 1) + ": " + name, 16750623, true, true, 52, 1);
        tooltip.setChildSlot(1, id + 3, 90, 4);
        createSimpleText(id + 4, description, 11495962, true, true, 52, 0);
        tooltip.setChildSlot(2, id + 4, 90, 21);
        tooltip.setChildSlot(3, 30016, 14, 48);
        tooltip.setChildSlot(4, runeWidget2, 74, 48);
        tooltip.setChildSlot(5, runeWidget3, 130, 48);
        createItemCount(id + 5, runeAmount1 + 1, runeId1);
        tooltip.setChildSlot(6, id + 5, 26, 79);
        createItemCount(id + 6, runeAmount2 + 1, runeId2);
        tooltip.setChildSlot(7, id + 6, 87, 79);
        createItemCount(id + 7, runeAmount3 + 1, runeId3);
        tooltip.setChildSlot(8, id + 7, 142, 79);
    }

    /**
     * A clickable spell with no conditions and a sprite loaded by name, whose tooltip has a
     * background, the name and the description.
     */
    public static void createCastSlot(int id, String name, String description, String spriteName, int frame) {
        ClassDefinition l = createLayer(id, LayerType.TAB);
        l.id = id;
        l.parentId = 1151;
        l.interfaceType = 5;
        l.actionType = 5;
        l.contentType = 0;
        l.hoverType = id + 1;
        l.width = 20;
        l.height = 20;
        l.tooltip = "Cast <col=ff00>" + name;
        l.spellName = name;
        // loadSprite returns null when the load fails, leaving the widget without a sprite.
        l.disabledSprite = loadSprite(frame, resourceLoader, spriteName, spriteData);

        ClassDefinition tooltip = createMainSlot(id + 1);
        tooltip.hoverType = -1;
        tooltip.isMouseoverTriggered = true;
        tooltip.allocateChildren(3);

        createSimpleSlotText(id + 2, 402);
        tooltip.setChildSlot(0, id + 2, 0, 0);
        createTextEntryE(id + 3, name, 16750623, true, true, 52, 1);
        tooltip.setChildSlot(1, id + 3, 90, 4);
        createTextEntryE(id + 4, description, 11495962, true, true, 52, 0);
        tooltip.setChildSlot(2, id + 4, 90, 19);
    }

    /**
     * A 24 by 24 sprite loaded by name and frame; parentId stays id from createLayer.
     */
    public static void createSpriteCount(int id, String spriteName, int frame) {
        ClassDefinition l = createMainSlot(id);
        l.id = id;
        l.interfaceType = 5;
        l.disabledSprite = loadSprite(frame, resourceLoader, spriteName, spriteData);
        l.width = 24;
        l.height = 24;
    }

    /**
     * The result is not stored in definitions; it is sized to its sprite when one loaded,
     * otherwise it stays 0 by 0.
     */
    public static ClassDefinition createEntry(int x, int y, int spriteId, int hoverSpriteId, String tooltip) {
        ClassDefinition l = createFromParams(x, y, 0, 0, spriteId, hoverSpriteId, tooltip);
        if (l.disabledSprite != null) {
            l.width = l.disabledSprite.width;
            l.height = l.disabledSprite.height;
        }
        return l;
    }

    /**
     * Builds an unregistered sprite widget at the given offset; an empty string leaves it without
     * a sprite.
     */
    public static ClassDefinition createFromString(int x, int y, int width, int height, String s) {
        ClassDefinition l = new ClassDefinition();
        l.parentOffsetX = x;
        l.parentOffsetY = y;
        l.interfaceType = 5;
        l.width = width;
        l.height = height;

        if (!s.isEmpty()) {
            // "name,frame" sprite reference
            int index = s.lastIndexOf(",");
            // The split uses the last comma, so "a,b,3" gives name "a,b" and frame 3; a string
            // with no comma makes the parse or the substring throw.
            int frame = Integer.parseInt(s.substring(index + 1));
            String name = s.substring(0, index);
            l.disabledSprite = loadSprite(frame, resourceLoader, name, spriteData);
        }
        return l;
    }

    /**
     * Builds an unregistered sprite widget at an offset, clickable only when tooltip is non-null
     * and non-empty.
     */
    public static ClassDefinition createFromParams(int x, int y, int w, int h, int spriteId, int hoverSpriteId, String tooltip) {
        ClassDefinition l = new ClassDefinition();
        l.parentOffsetX = x;
        l.parentOffsetY = y;
        l.interfaceType = 5;
        l.width = w;
        l.height = h;

        if (tooltip != null && !tooltip.isEmpty()) {
            l.actionType = 1;
            l.tooltip = tooltip;
        }

        if (spriteId != -1) {
            l.disabledSprite = WidgetLookup.get(spriteId);
        }
        // The hover and normal sprites are looked up once, here, and the callbacks swap only
        // disabledSprite.
        if (hoverSpriteId != -1) {
            Sprite hover = WidgetLookup.get(hoverSpriteId);
            l.hoverCallback = new IndexedNode() {
                @Override
                public void run() {
                    l.disabledSprite = hover;
                }
            };
            l.normalCallback = new IndexedNode()
            {
                public Sprite target = spriteId == -1 ? null : WidgetLookup.get(spriteId);

                @Override
                public void run() {
                    l.disabledSprite = target;
                }
            };
        }
        return l;
    }

    /**
     * An unregistered type 3 box; the cast narrows opacity, so 200 is stored as -56.
     */
    public static ClassDefinition createTypedSlot(int x, int y, int w, int h, int color, int opacity, boolean filled) {
        ClassDefinition l = new ClassDefinition();
        l.parentOffsetX = x;
        l.parentOffsetY = y;
        l.disabledColor = color;
        l.filled = filled;
        l.interfaceType = 3;
        l.opacity = (byte) opacity;
        l.width = w;
        l.height = h;
        return l;
    }

    /**
     * An unregistered 36 by 32 widget that keeps the model value in slot.
     */
    public static ClassDefinition createQuantitySlot(int x, int y, int model) {
        ClassDefinition l = new ClassDefinition();
        l.parentOffsetX = x;
        l.parentOffsetY = y;
        l.interfaceType = 5;
        l.width = 36;
        l.height = 32;
        l.slot = model;
        return l;
    }

    /**
     * An unregistered type 10 text widget with scroll settings, placed at the given offset.
     */
    public static ClassDefinition createWidgetDef(String text, int x, int y, int width, int height, int font, int color,
                                                  int colorMask, boolean shadow, int scrollSpeed, int scrollStep, int scrollSize) {
        ClassDefinition l = new ClassDefinition();
        l.parentOffsetX = x;
        l.parentOffsetY = y;
        l.interfaceType = 10;
        l.width = width;
        l.height = height;
        l.textShadow = shadow;
        l.textDrawingAreas = font;
        l.message = text;
        l.disabledColor = color;
        l.scrollSpeed = scrollSpeed;
        l.scrollStep = scrollStep;
        l.scrollSize = scrollSize;
        l.colorMask = colorMask;
        return l;
    }

    /**
     * Creates the map and the per-button list on first use and appends r. The same runnable can be
     * added twice, and returning this allows chained calls.
     */
    public ClassDefinition addClickListener(int button, Runnable r) {
        if (clickListeners == null) {
            clickListeners = new HashMap<>();
        }
        List<Runnable> list = clickListeners.get(button);
        if (list == null) {
            list = new LinkedList<>();
            clickListeners.put(button, list);
        }
        list.add(r);
        return this;
    }

    /**
     * Same lazy map-of-lists pattern as addClickListener, kept in hoverListeners.
     */
    public ClassDefinition addHoverListener(int button, Runnable r) {
        if (hoverListeners == null) {
            hoverListeners = new HashMap<>();
        }
        List<Runnable> list = hoverListeners.get(button);
        if (list == null) {
            list = new LinkedList<>();
            hoverListeners.put(button, list);
        }
        list.add(r);
        return this;
    }

    /**
     * Same pattern again, kept in dragListeners.
     */
    public ClassDefinition addDragListener(int button, Runnable r) {
        if (dragListeners == null) {
            dragListeners = new HashMap<>();
        }
        List<Runnable> list = dragListeners.get(button);
        if (list == null) {
            list = new LinkedList<>();
            dragListeners.put(button, list);
        }
        list.add(r);
        return this;
    }

    static {
        // Runs when the class loads, so every instance's targetMask default and the model cache
        // exist before any factory or buildModel call.
        EMPTY_TARGET = new BitFlags(0);
        modelCache = new LruCache(30);
    }
}
