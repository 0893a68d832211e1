/*
 * Checks the pure rules behind the game-data pages without a running game: XpTracker rates and
 * level progress across snapshots, SceneFilter parsing limits, SceneProjection onto the view, tile
 * marker export, parsing and merge limits, and BossTimers ordering and expiry. Each part is fed
 * hand-built input, and the expected values follow from that input.
 */
package com.midavik.desktop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.midavik.loot.BossWire;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the game-data pages rest on. */
class GameDataRulesTest {
    @TempDir Path root;

    /**
     * Builds a snapshot of 25 skills, all base level 1 with maximum 99, and a 119-entry XP table.
     * Only attack (skill 0) gets the given XP and level; skill 1 is pinned at maximum level 1.
     * Seconds become nanoseconds, and epoch marks the session.
     */
    static ClientEvents.Snapshot skills(long epoch, long seconds, int attackXp, int attackLevel) {
        int[] xp = new int[25], base = new int[25], max = new int[25], table = new int[119];
        Arrays.fill(base, 1); Arrays.fill(max, 99);
        for (int i = 0; i < table.length; i++) table[i] = 100 * (i + 1); // level n needs 100 * (n - 1)
        xp[0] = attackXp; base[0] = attackLevel; max[1] = 1; base[1] = 1;
        return new ClientEvents.Snapshot(epoch, seconds * 1_000_000_000L, true, "Live", xp, base, base, max, table, null, null);
    }

    @Test
    void xpTrackerRatesAndLevelMath() {
        XpTracker tracker = new XpTracker();
        tracker.onSnapshot(skills(1, 0, 250, 3));
        tracker.onSnapshot(skills(1, 1800, 350, 4));
        XpTracker.View view = tracker.view();
        // Trace: 250 to 350 XP gives 100 gained; 100 in 1800 s is 200 per hour. Level 5 needs 400,
        // so 50 remain; level 4 starts at 300, so progress is (350 - 300) / 100 = 0.5.
        assertEquals(100, view.gained(0));
        assertEquals(200.0, view.rate(0), 1e-9, "100 XP in half an hour");
        assertEquals(50, view.remaining(0), "level 5 at 400 XP");
        assertEquals(0.5, view.progress(0), 1e-9);
        assertEquals(1.0, view.progress(1), "a skill at its maximum level is complete");
        // XP falling from 350 to 10 resets the baseline, so gained is 0.
        tracker.onSnapshot(skills(1, 1801, 10, 1));
        assertEquals(0, tracker.view().gained(0), "falling XP restarts the count");
        tracker.onSnapshot(skills(2, 1802, 500, 6));
        assertEquals(0, tracker.view().gained(0), "a new session starts from its first snapshot");
    }

    @Test
    void sceneFilterLimitsAndMatching() {
        // "#2" matches id 2, "4151" matches that id, "GOB" matches names, and the blank entry is
        // ignored.
        SceneFilter filter = new SceneFilter("#2, GOB, ,4151");
        assertTrue(filter.matches(2, "Man"));
        assertTrue(filter.matches(4151, "x"));
        assertTrue(filter.matches(7, "Hobgoblin"), "names match as case-insensitive substrings");
        assertFalse(filter.matches(-2, "Guard"));
        assertTrue(new SceneFilter(" , ").empty());
        // 255 x's plus the comma fill 256 characters, so "goblin" starts past the cut.
        assertFalse(new SceneFilter("x".repeat(255) + ",goblin").matches(1, "goblin"), "text past 256 characters is cut");
        // Sixteen "z" entries fill the list, so "goblin" as the seventeenth is dropped.
        assertFalse(new SceneFilter("z,".repeat(16) + "goblin").matches(1, "goblin"), "only 16 entries");
    }

    @Test
    void sceneProjection() {
        int[][][] heights = new int[4][105][105];
        byte[][][] flags = new byte[4][104][104];
        // Tile (50, 50) on plane 1 is lowered to -128 at all four corners; world 6464 is 50 * 128
        // + 64, the middle of that tile.
        heights[1][50][50] = heights[1][51][50] = heights[1][50][51] = heights[1][51][51] = -128;
        int[] sin = new int[2048], cos = new int[2048];
        // Sine and cosine over 2048 steps of a full turn, scaled by 65536.
        for (int i = 0; i < 2048; i++) { sin[i] = (int) (65536 * Math.sin(i * Math.PI / 1024)); cos[i] = (int) (65536 * Math.cos(i * Math.PI / 1024)); }
        SceneProjection camera = new SceneProjection(heights, flags, 0, 6464, 6464 - 1000, -1000, 256, 0, 600, 256, 167, sin, cos);
        int[] out = new int[3];
        assertTrue(camera.project(6464, 6464, 0, out));
        assertEquals(List.of(256, 167), List.of(out[0], out[1]), "the point the camera looks at is the view centre");
        // One tile east (+128) projects right of centre.
        assertTrue(camera.project(6464 + 128, 6464, 0, out) && out[0] > 256, "east is right");
        assertFalse(camera.project(6464, 6464 - 4000, 0, out), "behind the camera");
        // x = 100 is in tile 0, outside tiles 1 to 102, so projection fails.
        assertFalse(camera.project(100, 6464, 0, out), "outside tiles 1 to 102");
        flags[1][50][50] = 2;
        // With flag 2 on plane 1 at that tile, height returns plane 1's -128 instead of plane 0's
        // 0.
        assertEquals(-128, camera.height(6464, 6464), "bridge flag reads the plane above");
    }

    @Test
    void tileMarkerParseAndMergeLimits() throws IOException {
        Settings settings = new Settings(root);
        assertTrue(TileMarkers.add(settings, new TileMarkers.Point(3222, 3218, 0)));
        // Adding the same point twice returns false the second time.
        assertFalse(TileMarkers.add(settings, new TileMarkers.Point(3222, 3218, 0)));
        String text = TileMarkerTransfer.export(settings);
        assertEquals(List.of(new TileMarkers.Point(3222, 3218, 0)), TileMarkerTransfer.parse(text));
        // Incoming holds the saved point and 3223:3218:1 twice, so only one addition is new.
        List<TileMarkers.Point> incoming = TileMarkerTransfer.parse(text + "3223:3218:1\n3223:3218:1\n");
        assertEquals(1, TileMarkerTransfer.additions(settings, incoming));
        assertEquals(1, TileMarkers.merge(settings, incoming));
        // Saved points are stored as x:y:plane joined by semicolons.
        assertEquals("3222:3218:0;3223:3218:1", settings.get("tiles.saved", ""));
        assertThrows(IOException.class, () -> TileMarkerTransfer.parse("TILES 1\n1:1:0"), "header");
        // x = 16384 is out of range and plane 4 is rejected.
        assertThrows(IOException.class, () -> TileMarkerTransfer.parse(TileMarkerTransfer.HEADER + "\n16384:1:0"), "range");
        assertThrows(IOException.class, () -> TileMarkerTransfer.parse(TileMarkerTransfer.HEADER + "\n1:1:4"), "plane");
        StringBuilder many = new StringBuilder(TileMarkerTransfer.HEADER);
        for (int i = 0; i < 255; i++) many.append('\n').append(i).append(":1:0");
        List<TileMarkers.Point> full = TileMarkerTransfer.parse(many.toString());
        // 255 new points on top of the two saved ones exceed what may be stored, so both calls
        // throw and the saved value is unchanged.
        assertThrows(IOException.class, () -> TileMarkerTransfer.additions(settings, full));
        assertThrows(IOException.class, () -> TileMarkers.merge(settings, full));
        assertEquals("3222:3218:0;3223:3218:1", settings.get("tiles.saved", ""), "nothing changed");
        // 257 rows are refused at parse time.
        assertThrows(IOException.class, () -> TileMarkerTransfer.parse(many + "\n255:1:0\n256:1:0"), "257 rows");
    }

    /**
     * Encodes a spawn ("S") line on stream g1 with the given sequence, key and tick count.
     */
    static String spawn(long sequence, String key, int ticks) {
        return BossWire.encode(new BossWire.Event("S", "g1", sequence, key, 1, key, 1, 1, 0, ticks));
    }

    @Test
    void bossTimersOrderingAndExpiry() {
        BossTimers timers = new BossTimers();
        timers.enabled(true);
        // Input order: hello, spawn a (sequence 1), repeated sequence 1 "dup", spawn b (sequence
        // 2), then an "R" line for a with sequence 3 and zero ticks.
        for (String line : List.of(BossWire.hello("g1"), spawn(1, "a", 10), spawn(1, "dup", 10), spawn(2, "b", 100),
                BossWire.encode(new BossWire.Event("R", "g1", 3, "a", 1, "a", 1, 1, 0, 0)))) {
            BossTimers.consume(line, BossWire.COMPONENT);
        }
        timers.drain(0);
        assertEquals(List.of("a", "b"), timers.view().stream().map(row -> row.event.key).toList(), "a repeated sequence is skipped");
        assertTrue(timers.view().get(0).ready());
        // 100 ticks show as 60 seconds at drain time 0.
        assertEquals(60, timers.view().get(1).remainingSeconds(0));
        // Times are in nanoseconds; a is removed 10 s after it became ready, b 15 s after it is
        // due.
        timers.drain(10_000_000_001L);
        assertEquals(List.of("b"), timers.view().stream().map(row -> row.event.key).toList(), "ready rows go 10 s later");
        timers.drain(75_000_000_001L);
        assertEquals(0, timers.view().size(), "15 s after the due time");
        // Sequence 5 after 3 skips 4, so the status asks for the boss stream to be restarted.
        BossTimers.consume(spawn(5, "c", 10), BossWire.COMPONENT);
        timers.drain(75_000_000_002L);
        assertEquals("Missing boss event; toggle plugin and type ::jaxboss on", timers.status());
        timers.close();
    }
}
