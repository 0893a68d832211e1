/*
 * Defines an immutable version-2 loot event of kind NPC_KILL or ACTIVITY, with its stream,
 * sequence, NPC and up to 128 items, plus the stream ID check that the other classes in the
 * package reuse.
 */
package com.midavik.loot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Versioned loot event tied to an opaque stream ID. */
public final class LootEvent {
    public static final int VERSION = 2;
    public static final int MAX_ITEMS = 128;
    public final String kind, stream, npcName;
    public final long sequence;
    public final int npcId;
    public final List<Item> items;

    public static final class Item {
        public final int id; public final long quantity;
        public Item(int id, long quantity) {
            // Quantities are held as long but limited to 1..Integer.MAX_VALUE; ids only need to be
            // non-negative.
            if (id < 0 || quantity < 1 || quantity > Integer.MAX_VALUE)
                throw new IllegalArgumentException("Invalid item");
            this.id = id; this.quantity = quantity;
        }
    }

    public LootEvent(int version, String kind, String stream, long sequence,
                    int npcId, String npcName, List<Item> items) {
        if (version != VERSION || !("NPC_KILL".equals(kind) || "ACTIVITY".equals(kind)))
            throw new IllegalArgumentException("Unsupported loot event");
        validateStream(stream);
        if (sequence < 1 || npcId < 0 || npcName == null || npcName.length() > 80
                || items == null || items.size() > MAX_ITEMS)
            throw new IllegalArgumentException("Invalid loot event");
        // Items are copied into an unmodifiable list, so later changes to the caller's list do not
        // reach the event; null entries are rejected here.
        ArrayList<Item> copy = new ArrayList<Item>(items.size());
        for (Item item : items) {
            if (item == null) throw new IllegalArgumentException("Null item");
            copy.add(item);
        }
        this.kind = kind; this.stream = stream; this.sequence = sequence;
        this.npcId = npcId; this.npcName = npcName; this.items = Collections.unmodifiableList(copy);
    }

    static void validateStream(String value) {
        // Accepts 1 to 64 letters, digits, underscores or hyphens, for example "run_42-A".
        if (value == null || !value.matches("[A-Za-z0-9_-]{1,64}"))
            throw new IllegalArgumentException("Invalid opaque stream ID");
    }
}
