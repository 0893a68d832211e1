/*
 * Manages a list of equally sized RenderLayer atlases, each paired by index with a list of
 * AtlasEntry records. Lookups first look for an atlas that already contains the id, then for one
 * with room. Only after that do they append a new atlas, unless the count was fixed at
 * construction, in which case they report failure. addSprite places a sprite in the chosen atlas
 * and records where it went in that atlas's entry list.
 */
package unnamed;

import it.unimi.dsi.fastutil.ints.IntList;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.lwjgl.BufferUtils;

public final class TextureAtlasList {

    public List getAtlases() {
        return atlases;
    }

    private List atlases;
    public List getEntryLists() {
        return entryLists;
    }

    /**
     * atlases and entryLists are parallel: index i of one belongs to index i of the other, and
     * addAtlas keeps this by adding to both.
     */
    private List entryLists;
    public void updateAll(boolean flag) {
        for (RenderLayer atlas : (List<RenderLayer>) this.atlases)
            atlas.update(flag);
    }

    private ByteBuffer buffer;

    private final int width;

    private final int height;

    // number of atlases when the list may not grow, otherwise 0
    private final int fixedAtlasCount;
    private final boolean linear;
    public TextureAtlasList(int width, int height, int atlasCount, boolean fixedSize, boolean linear) {
        this.fixedAtlasCount = fixedSize ? atlasCount : 0;
        this.width = width;
        this.height = height;
        this.linear = linear;

        atlases = new ArrayList<>();
        entryLists = new ArrayList<>();
        if (!fixedSize) {
            // Four bytes per pixel, all 0xFF. A 256 by 256 size gives 262144 bytes.
            buffer = BufferUtils.createByteBuffer(width * height * 4);

            for (int i = 0; i < width * height; i ++) {
                buffer.put((byte)0xFF);
                buffer.put((byte)0xFF);
                buffer.put((byte)0xFF);
                buffer.put((byte)0xFF);
            }

            // Flip sets the limit to the bytes written and the position to zero, so the buffer can
            // be read from the start.
            buffer.flip();
        }

        if (atlasCount != 0) {
            for (int i = 0; i < atlasCount; i++)
                addAtlas();
            if (fixedSize)
                buffer = null;
        }
    }

    public TextureAtlasList(int width, int height) {
        this(width, height, 0, false, false);
    }

    private int nextId = 0;
    private void addAtlas() {
        // Incremented first, so the first atlas gets id 1.
        nextId ++;

		atlases.add(new RenderLayer(width, height, nextId, this, linear));
        entryLists.add(new ArrayList());
    }

    public int findAtlasIndex(long id) {
        for (int i = 0; i < atlases.size(); i ++) {
            if (((RenderLayer) atlases.get(i)).contains(id))
                return i;
        }

        // Second pass: no atlas holds the id yet, so take the first one that is not full.
        for (int i = 0; i < atlases.size(); i ++) {
            if (!((RenderLayer) atlases.get(i)).isFull())
                return i;
        }

        if (fixedAtlasCount != 0) {
            System.err.println("[TextureAtlasList]: no free atlas found!!");
            return -1;
        }

        // After growing, the recursion repeats both scans, now including the new atlas.
        addAtlas();
        return findAtlasIndex(id);
    }

    public RenderLayer allocate(int frameWidth, int frameHeight, boolean flag, IntList ids) {
        return allocateGroup(frameWidth, frameHeight, flag, ids, 0);
    }

    public RenderLayer allocateFrame(boolean flag, int id) {
        // Single frames always use a fixed 128 by 128 slot.
        final int frameWidth = 128;
        final int frameHeight = 128;

        for (int i = 0; i < atlases.size(); i ++) {
            if (((RenderLayer) atlases.get(i)).contains(id))
                return (RenderLayer) atlases.get(i);
        }

        for (int i = 0; i < atlases.size(); i ++) {
            if (!((RenderLayer) atlases.get(i)).isFull()) {
                ((RenderLayer) atlases.get(i)).insert(id, null, 0xFF, frameWidth, frameHeight, false, true, id, flag);

                return (RenderLayer) atlases.get(i);
            }
        }

        if (fixedAtlasCount != 0) {
            System.err.println("[TextureAtlasList]: no free atlas found!!");
            return null;
        }

        addAtlas();
        return allocateFrame(flag, id);
    }

    /**
     * retried is 0 on the first call and 1 after one new atlas has been added. A group that still
     * does not fit then returns null instead of growing again.
     */
    public RenderLayer allocateGroup(int frameWidth, int frameHeight, boolean flag, IntList ids, int retried) {
        for (int i = 0; i < atlases.size(); i ++) {
            if (((RenderLayer) atlases.get(i)).containsAll(ids))
                return (RenderLayer) atlases.get(i);
        }

        for (int i = 0; i < atlases.size(); i ++) {
            // Prefers an atlas that accepts the group as a whole, before falling back to any atlas
            // with enough free slots for ids.size() entries.
            if (((RenderLayer) atlases.get(i)).acceptsGroup(ids)) {
                Iterator iterator = ids.iterator();
                while (iterator.hasNext()) {
                    int id = (Integer) iterator.next();
                    ((RenderLayer) atlases.get(i)).insert(id, null, 0xFF, frameWidth, frameHeight, false, true, id, flag);
                }

                return (RenderLayer) atlases.get(i);
            }
        }

        for (int i = 0; i < atlases.size(); i ++) {
            if (((RenderLayer) atlases.get(i)).hasFreeSlots(ids.size())) {
                Iterator iterator = ids.iterator();
                while (iterator.hasNext()) {
                    int id = (Integer) iterator.next();
                    ((RenderLayer) atlases.get(i)).insert(id, null, 0xFF, frameWidth, frameHeight, false, true, id, flag);
                }

                return (RenderLayer) atlases.get(i);
            }
        }

        if (retried != 0)
            return null;
        if (fixedAtlasCount != 0) {
            System.err.println("[TextureAtlasList]: no free atlas found!!");
            return null;
        }

        addAtlas();
        return allocateGroup(frameWidth, frameHeight, flag, ids, 1);
    }

    public RenderLayer getAtlasById(long id) {
        int index = findAtlasIndex(id);
        if (index == -1)
            return null;

        return (RenderLayer) atlases.get(index);
    }

    public boolean addSprite(long spriteId, int x, int y, int z, int spriteWidth, int spriteHeight, Sprite sprite) {
        long absId = spriteId;
        // A negative id takes its absolute value for lookup and placement, and its sign is passed
        // on as place's last flag. The entry keeps the signed id.
        if (absId < 0)
            absId *= -1;

        int index = findAtlasIndex(absId);
        if (index == -1)
            return false;
        RenderLayer atlas = (RenderLayer) atlases.get(index);
        List entries = (List) entryLists.get(index);

        // packed atlas position, or -1 when the sprite could not be placed
        long position = atlas.place(absId, sprite, 0xFF, spriteWidth, spriteHeight, spriteId < 0);
        if (position == -1L) {
            return false;
        } else {
            // The packed position is unpacked into atlas pixel coordinates for the entry.
            int atlasX = PackedCoords.unpackX(position);
            int atlasY = PackedCoords.unpackY(position);

            entries.add(new AtlasEntry(0xFFFFFF, z, x, y, spriteId, atlasX, atlasY, spriteWidth, spriteHeight, 0.0F, null));
            return true;
        }
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }
}
