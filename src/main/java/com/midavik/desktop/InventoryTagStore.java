/*
 * Validates and writes item tags into settings as "tag.<id>" with an optional "tagname.<id>"
 * display name, and reads them back as entries filtered by a search string and sorted by id. Names
 * come from the live snapshot when it has a real one, else from the stored name.
 */
package com.midavik.desktop;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class InventoryTagStore {
    static final String[] TAGS = {"None", "Melee", "Ranged", "Magic", "Supplies"};

    /**
     * Rejects a negative id or a tag outside TAGS with IllegalArgumentException; "None" maps both
     * keys to null, while a null name or the "Item #<id>" placeholder leaves any stored name
     * untouched. All changes go in one update call, whose IOException reaches the caller.
     */
    static void save(Settings settings, int item, String name, String tag) throws IOException {
        if (item < 0 || !Arrays.asList(TAGS).contains(tag)) {
            throw new IllegalArgumentException("Invalid tag");
        }
        Map<String, String> values = new HashMap<>();
        boolean none = tag.equals("None");
        values.put("tag." + item, none ? null : tag);
        // Keep a cleaned, shortened display name with real tags so tagged items can be searched by name.
        if (none) {
            values.put("tagname." + item, null);
        } else if (name != null && !name.equals("Item #" + item)) {
            String safe = name.replaceAll("[\\p{Cntrl}]", "");
            // Control characters are stripped, then the name is cut to at most 80 characters.
            values.put("tagname." + item, safe.substring(0, Math.min(80, safe.length())));
        }
        settings.update(values);
    }

    static final class Entry {
        final int id; final String name; final String tag;

        Entry(int id, String name, String tag) {
            this.id = id; this.name = name; this.tag = tag;
        }

        @Override public String toString() {
            return "#" + id + " · " + name + " · " + tag;
        }
    }

    static List<Entry> read(Settings settings, ClientEvents.Snapshot snapshot, String search) {
        String query = search.trim().toLowerCase(Locale.ROOT);
        List<Entry> result = new ArrayList<>();
        for (Map.Entry<String, String> setting : settings.prefix("tag.").entrySet()) {
            try {
                // Skips the four-character "tag." prefix, e.g. "tag.4151" gives 4151; a parsed
                // "-5" is caught by the id check below.
                int id = Integer.parseInt(setting.getKey().substring(4));
                String tag = setting.getValue();
                if (id < 0 || !Arrays.asList(TAGS).contains(tag) || tag.equals("None")) {
                    continue;
                }
                String name = settings.get("tagname." + id, "Item #" + id);
                if (snapshot.loggedIn) {
                    for (int i = 0; i < snapshot.slots(); i++) {
                        if (snapshot.item(i) == id && !snapshot.itemName(i).equals("Item #" + id)) {
                            name = snapshot.itemName(i); break;
                        }
                    }
                }
                Entry entry = new Entry(id, name, tag);
                // Matches the lowercase "#id · name · tag" text, so an empty query keeps every
                // entry.
                if (entry.toString().toLowerCase(Locale.ROOT).contains(query)) {
                    result.add(entry);
                }
            } catch (NumberFormatException ignored) {
                // Skip keys whose suffix is not a numeric item ID.
            }
        }
        result.sort(Comparator.comparingInt(value -> value.id));
        return result;
    }
}
