/*
 * Checks LootLedger's acceptance rules. Events are refused before start, for repeated sequences,
 * for other streams and after a gap. Counts are summed exactly as longs. NPC and item totals are
 * capped, and the status text reports which cap was hit.
 */
package com.midavik.loot;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class LootLedgerTest {
    /**
     * Builds an NPC_KILL event on stream s1 with the given sequence, NPC id and items.
     */
    static LootEvent kill(long sequence, int npc, LootEvent.Item... items) {
        return new LootEvent(2, "NPC_KILL", "s1", sequence, npc, "npc", List.of(items));
    }

    @Test
    void sequencingAndBounds() {
        LootLedger ledger = new LootLedger();
        assertEquals(LootLedger.Result.INACTIVE, ledger.accept(kill(1, 1)));
        ledger.start("s1");
        assertEquals(LootLedger.Result.ACCEPTED, ledger.accept(kill(1, 1, new LootEvent.Item(995, Integer.MAX_VALUE))));
        assertEquals(LootLedger.Result.DUPLICATE, ledger.accept(kill(1, 1, new LootEvent.Item(995, 5))));
        assertEquals(LootLedger.Result.OTHER_STREAM, ledger.accept(new LootEvent(2, "ACTIVITY", "s2", 2, 1, "x", List.of())));
        assertEquals(LootLedger.Result.ACCEPTED, ledger.accept(kill(2, 1, new LootEvent.Item(995, Integer.MAX_VALUE))));
        // Two Integer.MAX_VALUE counts sum to 4,294,967,294, held as a long.
        assertEquals(2L * Integer.MAX_VALUE, ledger.view().records.get(0).items.get(995), "exact sums past int");
        assertEquals(2, ledger.view().records.get(0).encounters);
        assertEquals(LootLedger.Result.GAP, ledger.accept(kill(4, 1)));
        // The gap at sequence 4 stops the ledger, so even sequence 3 is refused until start is
        // called again.
        assertEquals(LootLedger.Result.INACTIVE, ledger.accept(kill(3, 1)), "a gap stops the ledger");

        ledger.start("s1");
        // Fills the NPC table with distinct ids at sequences 1 onward; the next new NPC is refused
        // with CAPACITY.
        for (int npc = 0; npc < LootLedger.MAX_NPCS; npc++) ledger.accept(kill(npc + 1, npc));
        assertEquals(LootLedger.Result.CAPACITY, ledger.accept(kill(129, 999)));
        assertEquals("NPC limit reached", ledger.view().status);

        ledger.start("s1");
        long sequence = 0;
        // Sixteen batches of 128 distinct item ids, 2048 in all, go to one NPC; the next new id is
        // refused.
        for (int batch = 0; batch < 16; batch++) {
            LootEvent.Item[] items = new LootEvent.Item[128];
            for (int i = 0; i < 128; i++) items[i] = new LootEvent.Item(batch * 128 + i, 1);
            assertEquals(LootLedger.Result.ACCEPTED, ledger.accept(kill(++sequence, 1, items)));
        }
        assertEquals(LootLedger.Result.CAPACITY, ledger.accept(kill(++sequence, 1, new LootEvent.Item(1_000_000, 1))));
        assertEquals("Item limit reached", ledger.view().status);
    }
}
