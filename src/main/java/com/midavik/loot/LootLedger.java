/*
 * Counts encounters and item totals per kind and NPC id for one session, fed by events whose
 * sequence must rise by exactly one. start opens a session and clears all counts, accept applies
 * events in order, and view takes an immutable snapshot. A gap, a capacity limit or an overflow
 * stops accepting and marks the data incomplete until start is called again. disconnect stops
 * intake but keeps the counts, while close wipes them.
 */
package com.midavik.loot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** Session-only exact drop counters per NPC, fed by one sequenced event stream. */
public final class LootLedger implements AutoCloseable {
    /**
     * Caps on distinct kind-and-NPC records and on item ids summed over all records.
     */
    public static final int MAX_NPCS = 128, MAX_ITEM_KEYS = 2_048;
    public enum Result { ACCEPTED, DUPLICATE, INACTIVE, OTHER_STREAM, GAP, CAPACITY, OVERFLOW }

    public static final class Record {
        public final String kind, name; public final int npcId;
        public final long encounters; public final Map<Integer, Long> items;
        Record(String kind, int npcId, String name, long encounters, Map<Integer, Long> items) {
            this.kind = kind; this.npcId = npcId; this.name = name; this.encounters = encounters;
            // Copying into an unmodifiable map keeps each stored record fixed once it is made.
            this.items = Collections.unmodifiableMap(new LinkedHashMap<Integer, Long>(items));
        }
    }
    public static final class View {
        public final boolean accepting, complete; public final long sequence;
        public final String status; public final List<Record> records;
        View(boolean accepting, boolean complete, long sequence, String status,
                Collection<Record> records) {
            this.accepting = accepting; this.complete = complete; this.sequence = sequence;
            this.status = status; this.records = Collections.unmodifiableList(
                    new ArrayList<Record>(records));
        }
    }

    private final LinkedHashMap<String, Record> records = new LinkedHashMap<String, Record>();
    private String stream, status = "No verified event source";
    /**
     * sequence is the last accepted number; itemKeys holds the total item entries across all
     * records, checked against MAX_ITEM_KEYS.
     */
    private boolean accepting, complete; private long sequence; private int itemKeys;

    public synchronized void start(String nextStream) {
        LootEvent.validateStream(nextStream); records.clear(); itemKeys = 0; sequence = 0;
        stream = nextStream; accepting = true; complete = true;
        status = "Awaiting confirmed rewards";
    }

    public synchronized Result accept(LootEvent event) {
        Objects.requireNonNull(event);
        if (!accepting) return Result.INACTIVE;
        if (!event.stream.equals(stream)) return Result.OTHER_STREAM;
        // The checks run in order. After sequence 4, event 3 or 4 is a DUPLICATE and is ignored, 5
        // is accepted, and 7 is a GAP that stops the ledger.
        if (event.sequence <= sequence) return Result.DUPLICATE;
        if (event.sequence != sequence + 1) {
            accepting = false; complete = false; status = "Event gap: resynchronization required";
            return Result.GAP;
        }
        // Records are keyed by kind and NPC id, as in "NPC_KILL:42", so the same NPC is counted
        // separately under each kind.
        String key = event.kind + ':' + event.npcId;
        Record previous = records.get(key);
        if (previous == null && records.size() == MAX_NPCS) return stop(Result.CAPACITY, "NPC limit reached");
        LinkedHashMap<Integer, Long> next = new LinkedHashMap<Integer, Long>();
        if (previous != null) next.putAll(previous.items);
        long encounters;
        try {
            encounters = Math.addExact(previous == null ? 0L : previous.encounters, 1L);
            for (LootEvent.Item item : event.items)
                next.put(item.id, Math.addExact(next.containsKey(item.id) ? next.get(item.id) : 0L,
                        item.quantity));
        } catch (ArithmeticException e) {
            return stop(Result.OVERFLOW, "Quantity overflow");
        }
        // Only item ids new to this record add to itemKeys; a record with 3 ids that gains 2 more
        // grows the total by 2.
        int growth = next.size() - (previous == null ? 0 : previous.items.size());
        if (itemKeys + growth > MAX_ITEM_KEYS) return stop(Result.CAPACITY, "Item limit reached");
        // Every check passes before anything is stored, so a rejected event leaves the earlier
        // record untouched; the newest event's name replaces the old one.
        records.put(key, new Record(event.kind, event.npcId, event.npcName, encounters, next));
        itemKeys += growth; sequence = event.sequence; status = "Confirmed rewards received";
        return Result.ACCEPTED;
    }

    private Result stop(Result result, String reason) {
        accepting = false; complete = false; status = reason; return result;
    }

    public synchronized void disconnect() {
        accepting = false; stream = null; status = "Disconnected; new session required";
    }

    public synchronized View view() {
        return new View(accepting, complete, sequence, status, records.values());
    }

    @Override public synchronized void close() {
        records.clear(); itemKeys = 0; sequence = 0; stream = null;
        accepting = false; complete = false; status = "Disabled";
    }
}
