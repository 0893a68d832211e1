/*
 * Converts loot events to and from single-line text frames whose pipe-separated fields begin with
 * the tag "JXL2". encode builds a reward frame, tagged "R". hello builds a stream header frame,
 * tagged "H". fields checks and splits any incoming frame. decode turns split reward fields back
 * into a LootEvent, so callers pass a frame through fields before decode.
 */
package com.midavik.loot;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;

public final class LootWire {
    public static final int MAX_CHARS = 4096;
    public static final int COMPONENT = 1247300692;

    private LootWire() {}

    public static String hello(String streamId) {
        LootEvent.validateStream(streamId);
        return "JXL2|H|" + streamId;
    }

    public static String encode(LootEvent event) {
        var b = new StringBuilder();
        // Reward layout is JXL2|R|stream|sequence|kind|npcId|name|items, with the name as unpadded
        // URL-safe Base64 so it cannot contain '|' or ':'.
        b.append("JXL2|R|").append(event.stream).append('|').append(event.sequence)
                .append('|').append(event.kind).append('|').append(event.npcId)
                .append('|').append(Base64.getUrlEncoder().withoutPadding()
                        .encodeToString(event.npcName.getBytes(StandardCharsets.UTF_8)))
                .append('|');
        for (LootEvent.Item item : event.items) {
            // Each item is written as "id:quantity," with a trailing comma, so items 5x2 and 7x1
            // give "5:2,7:1,".
            b.append(item.id).append(':').append(item.quantity).append(',');
        }
        if (b.length() > MAX_CHARS) throw new IllegalArgumentException("Loot frame too large");
        return b.toString();
    }

    public static String[] fields(String encoded) {
        if (encoded == null || encoded.length() > MAX_CHARS
                || encoded.indexOf('\n') >= 0 || encoded.indexOf('\r') >= 0) {
            throw new IllegalArgumentException("Invalid frame");
        }
        // The -1 limit keeps trailing empty fields, so a reward with no items still splits into 8
        // fields, ending in "".
        var fields = encoded.split("\\|", -1);
        if (fields.length < 3 || !fields[0].equals("JXL2")) throw new IllegalArgumentException("Unknown protocol");
        LootEvent.validateStream(fields[2]);
        return fields;
    }

    public static LootEvent decode(String[] fields) {
        if (fields.length != 8 || !fields[1].equals("R")) {
            throw new IllegalArgumentException("Invalid reward");
        }
        var items = new ArrayList<LootEvent.Item>();
        // Without this guard, "".split(",") yields one empty token, which would fail the pair
        // check. The trailing comma needs no guard, because split drops trailing empty tokens.
        if (!fields[7].isEmpty()) {
            for (String token : fields[7].split(",")) {
                var pair = token.split(":", -1);
                // Checking the size before adding caps the list at MAX_ITEMS and rejects any
                // further token.
                if (pair.length != 2 || items.size() == LootEvent.MAX_ITEMS) {
                    throw new IllegalArgumentException("Invalid items");
                }
                items.add(new LootEvent.Item(Integer.parseInt(pair[0]), Long.parseLong(pair[1])));
            }
        }
        // Bad Base64, like bad numbers, throws an IllegalArgumentException subtype.
        var name = new String(Base64.getUrlDecoder().decode(fields[6]), StandardCharsets.UTF_8);
        return new LootEvent(LootEvent.VERSION, fields[4], fields[2], Long.parseLong(fields[3]),
                Integer.parseInt(fields[5]), name, items);
    }
}
