/*
 * Builds and parses one-line, pipe-separated boss event frames tagged "JXB1": a hello frame
 * carries a generation ID, and an event frame carries eleven fields. Parsing has two steps. fields
 * checks the length, line breaks, the tag and the third field; decode then rebuilds an Event,
 * whose constructor repeats every range check.
 */
package com.midavik.loot;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Bounded, versioned wire format for boss events. */
public final class BossWire {
    public static final int COMPONENT = 1_247_298_132;
    public static final int MAX_CHARS = 512;

    public static final class Event {
        public final String kind, stream, key, name;
        public final long sequence;
        public final int npc, x, y, z, ticks;
        public Event(String kind, String stream, long sequence, String key, int npc,
                    String name, int x, int y, int z, int ticks) {
            LootEvent.validateStream(stream);
            LootEvent.validateStream(key);
            // Kind must be S, R or C. Only S carries ticks, from 1 to 600, while the other kinds
            // require 0.
            if (!kind.matches("[SRC]") || sequence < 1 || npc < 0 || name == null
                    || name.length() > 80 || x < 0 || x > 65_535 || y < 0
                    || y > 65_535 || z < 0 || ticks < 0 || ticks > 600
                    || (kind.equals("S") ? ticks < 1 : ticks != 0)) {
                throw new IllegalArgumentException("Boss event");
            }
            this.kind = kind; this.stream = stream; this.sequence = sequence;
            this.key = key; this.npc = npc; this.name = name; this.x = x; this.y = y;
            this.z = z; this.ticks = ticks;
        }
    }

    private BossWire() { }
    public static String hello(String generation) {
        LootEvent.validateStream(generation); return "JXB1|H|" + generation;
    }
    public static String encode(Event e) {
        return "JXB1|" + e.kind + '|' + e.stream + '|' + e.sequence + '|'
                + e.key + '|' + e.npc + '|'
                + Base64.getUrlEncoder().withoutPadding().encodeToString(
                        e.name.getBytes(StandardCharsets.UTF_8))
                + '|' + e.x + '|' + e.y + '|' + e.z + '|' + e.ticks;
    }
    public static String[] fields(String value) {
        if (value == null || value.length() > MAX_CHARS
                || value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0) {
            throw new IllegalArgumentException("Boss frame");
        }
        String[] f = value.split("\\|", -1);
        if (f.length < 3 || !f[0].equals("JXB1")) throw new IllegalArgumentException("Boss version");
        // Field 2 is the generation in a hello frame and the stream in an event frame; both follow
        // the stream ID rules.
        LootEvent.validateStream(f[2]);
        return f;
    }
    public static Event decode(String[] f) {
        if (f.length != 11) throw new IllegalArgumentException("Boss fields");
        // Malformed numbers throw NumberFormatException and bad Base64 throws
        // IllegalArgumentException, so every decoding failure is an IllegalArgumentException.
        return new Event(f[1], f[2], Long.parseLong(f[3]), f[4], Integer.parseInt(f[5]),
                new String(Base64.getUrlDecoder().decode(f[6]), StandardCharsets.UTF_8),
                Integer.parseInt(f[7]), Integer.parseInt(f[8]), Integer.parseInt(f[9]),
                Integer.parseInt(f[10]));
    }
}
