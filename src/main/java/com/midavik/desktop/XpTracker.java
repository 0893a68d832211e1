/*
 * Turns client snapshots into per-skill session figures: XP gained since a baseline, an hourly
 * rate, level progress and XP left to the next level. The first ready snapshot, or one with a new
 * epoch, resets every counter and takes its XP as the baseline. A logged-out snapshot, or one
 * without 25 skills, clears everything. Each snapshot builds fresh arrays into a new View and
 * publishes it through a volatile field, so readers get one consistent set.
 */
package com.midavik.desktop;

import java.util.Arrays;

/** Session XP tracker driven by client snapshots. */
public final class XpTracker implements ClientEvents.Plugin {
    public static final String[] NAMES = {
            "Attack", "Defence", "Strength", "Hitpoints", "Ranged", "Prayer", "Magic",
            "Cooking", "Woodcutting", "Fletching", "Fishing", "Firemaking",
            "Crafting", "Smithing", "Mining", "Herblore", "Agility", "Thieving",
            "Slayer", "Farming", "Runecrafting", "Dungeoneering", "Hunter",
            "Summoning", "Construction"
    };
    /**
     * gained sums the positive XP deltas per skill; since holds the snapshot time, in nanoseconds,
     * at which that skill's count began.
     */
    private final long[] gained = new long[25], since = new long[25];
    private final int[] previous = new int[25];
    /**
     * A value of -1 marks no baseline, which forces the next ready snapshot to reset.
     */
    private long epoch = -1;
    private boolean ready;
    private volatile View view = View.empty("Waiting for game data");

    @Override public String id() { return "xptracker"; }
    @Override public void start() { close(); }
    @Override public void close() {
        ready = false; epoch = -1;
        Arrays.fill(gained, 0); Arrays.fill(since, 0); Arrays.fill(previous, 0);
        view = View.empty("Waiting for game data");
    }
    public View view() { return view; }

    @Override public void onSnapshot(ClientEvents.Snapshot s) {
        if (!s.loggedIn || s.skillCount() != 25) { close(); view = View.empty(s.status); return; }
        if (!ready || epoch != s.epoch) {
            close(); epoch = s.epoch;
            for (int i = 0; i < 25; i++) { previous[i] = s.xp(i); since[i] = s.nanos; }
            ready = true;
        }
        long[] gains = new long[25]; double[] rates = new double[25], progress = new double[25];
        int[] left = new int[25], levels = new int[25], xp = new int[25];
        for (int i = 0; i < 25; i++) {
            int current = s.xp(i), delta = current - previous[i];
            // A drop in XP restarts that skill's gain and timer instead of counting a negative
            // gain.
            if (delta < 0) { gained[i] = 0; since[i] = s.nanos; }
            else gained[i] += delta;
            previous[i] = current; gains[i] = gained[i]; xp[i] = current; levels[i] = s.baseLevel(i);
            double seconds = (s.nanos - since[i]) / 1_000_000_000.0;
            // Rates start after one second; 9,000 XP over 1,800 seconds gives 9,000 * 3600 / 1800
            // = 18,000 per hour.
            rates[i] = seconds >= 1 ? gained[i] * 3600.0 / seconds : 0;
            if (levels[i] >= s.maxLevel(i)) { progress[i] = 1; left[i] = 0; continue; }
            int floor = s.threshold(levels[i]), ceiling = s.threshold(levels[i] + 1);
            left[i] = Math.max(0, ceiling - current);
            // With a floor of 1,000, a ceiling of 2,000 and 1,500 XP, progress is 0.5 and 500 XP
            // remain. Progress is clamped to 0..1 and is 0 if the thresholds do not rise.
            progress[i] = ceiling > floor ? Math.max(0, Math.min(1,
                    (double) (current - floor) / (ceiling - floor))) : 0;
        }
        view = new View(s.status, gains, rates, progress, left, levels, xp, true);
    }

    public static final class View {
        public final String status; public final boolean ready;
        private final long[] gained; private final double[] rate, progress;
        private final int[] left, level, xp;
        View(String status, long[] g, double[] r, double[] p, int[] l, int[] lv, int[] x, boolean ready) {
            this.status = status; this.gained = g; rate = r; progress = p; left = l;
            level = lv; xp = x; this.ready = ready;
        }
        static View empty(String status) {
            return new View(status, new long[25], new double[25], new double[25],
                    new int[25], new int[25], new int[25], false);
        }
        public long gained(int i) { return gained[i]; }
        public double rate(int i) { return rate[i]; }
        public double progress(int i) { return progress[i]; }
        public int remaining(int i) { return left[i]; }
        public int level(int i) { return level[i]; }
        public int xp(int i) { return xp[i]; }
    }
}
