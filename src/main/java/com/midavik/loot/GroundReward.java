package com.midavik.loot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/** Aggregates one NPC's drops and hands them to the sink once sealed and all deliveries resolved. */
public final class GroundReward {
    private final String owner, name;
    private final int npc;
    private final Consumer<List<LootEvent.Item>> sink;
    private final LinkedHashMap<Integer, Long> items = new LinkedHashMap<Integer, Long>();
    private int pending;
    private boolean sealed, failed, finished;

    public GroundReward(String ownerUsername, int npcId, String npcName,
            Consumer<List<LootEvent.Item>> sink) {
        owner = ownerUsername; npc = npcId; name = npcName; this.sink = sink;
    }

    /** Adds a drop for the owner; a bad item id, too many items or an oversized total fails the reward. */
    public synchronized void add(String receiver, int itemId, long quantity) {
        if (failed || finished || !owner.equalsIgnoreCase(receiver) || quantity <= 0) return;
        if (itemId <= 0 || itemId > 65_535 || !items.containsKey(itemId) && items.size() >= LootEvent.MAX_ITEMS) {
            failed = true; return;
        }
        long next = items.getOrDefault(itemId, 0L) + quantity;
        if (next > Integer.MAX_VALUE) { failed = true; return; }
        items.put(itemId, next);
    }

    /** Reserves one pending delivery; more than 256 fails the reward. */
    public synchronized void defer() { if (finished || ++pending > 256) failed = true; }

    /** Resolves one pending delivery. */
    public synchronized void delivered(boolean complete) {
        if (pending <= 0) { failed = true; return; }
        --pending; if (!complete) failed = true; finish();
    }

    public synchronized void seal(boolean complete) {
        sealed = true; if (!complete) failed = true; finish();
    }

    private void finish() {
        if (!sealed || pending != 0 || finished) return;
        finished = true;
        if (failed) { sink.accept(null); items.clear(); return; }
        List<LootEvent.Item> out = new ArrayList<LootEvent.Item>();
        for (Map.Entry<Integer, Long> e : items.entrySet())
            out.add(new LootEvent.Item(e.getKey(), e.getValue()));
        items.clear();
        if (!out.isEmpty()) sink.accept(Collections.unmodifiableList(out));
    }

    public int npc() { return npc; } public String name() { return name; }
}
