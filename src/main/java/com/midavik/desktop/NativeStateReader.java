/*
 * Takes snapshots of the logged-in player's skill arrays and item slots from the game client
 * through reflection. observeSession() tracks login changes, numbering each change with an epoch
 * and recording its clock time. read() builds its snapshot from that recorded state, so
 * observeSession() must run first. Missing or still-settling data gives an "unavailable" snapshot
 * with a reason, while a wrong array layout throws.
 */
package com.midavik.desktop;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

final class NativeStateReader {
    private final Field instance, logged, xp, levels, base, limits, thresholds, widgets, items, quantities;
    /**
     * previous is the last observed login flag, epoch counts login transitions, and entered is the
     * clock value at the latest transition.
     */
    private boolean previous; private long epoch; private long entered;
    private NativeItemNames names;

    NativeStateReader() throws ReflectiveOperationException {
        Class<?> client = Class.forName("com.solvonex.client.Client", false, getClass().getClassLoader());
        instance = field(client, "instance", client, true); logged = field(client, "loggedIn", boolean.class, true);
        xp = field(client, "skillExperience", int[].class, false); levels = field(client, "skillLevels", int[].class, false);
        base = field(client, "skillBaseLevels", int[].class, false); limits = field(client, "skillMaxLevels", int[].class, true); thresholds = field(client, "experienceTable", int[].class, true);
        Class<?> widget = Class.forName("unnamed.ClassDefinition", false, getClass().getClassLoader());
        widgets = field(widget, "definitions", Array.newInstance(widget, 0).getClass(), true);
        items = field(widget, "inv", int[].class, false); quantities = field(widget, "invStackSizes", int[].class, false);
        // Item names are optional. If their reader cannot be built, snapshots carry ids without
        // names.
        try { names = new NativeItemNames(); } catch (ReflectiveOperationException | RuntimeException | LinkageError ex) { names = null; }
    }
    private static Field field(Class<?> owner, String name, Class<?> type, boolean staticField) throws ReflectiveOperationException {
        Field value = owner.getDeclaredField(name);
        if (value.getType() != type || Modifier.isStatic(value.getModifiers()) != staticField) throw new IllegalStateException("Native binding mismatch: " + name);
        value.setAccessible(true); return value;
    }
    boolean observeSession(long clock) throws IllegalAccessException {
        // Each change of the login flag, in either direction, increments epoch. Repeated calls
        // with no change leave it untouched.
        boolean current = logged.getBoolean(null); if (current != previous) { previous = current; epoch++; entered = clock; } return current;
    }
    ClientEvents.Snapshot read(long clock, boolean includeSkills, boolean includeInventory)
            throws IllegalAccessException {
        if (!previous) return ClientEvents.Snapshot.unavailable(epoch, clock, "Log in to read game data");
        Object self = instance.get(null);
        if (self == null) return ClientEvents.Snapshot.unavailable(epoch, clock, "Client unavailable");
        // Data is withheld until 2,000,000,000 clock units have passed since the last login
        // transition.
        if (clock - entered < 2_000_000_000L) return ClientEvents.Snapshot.unavailable(epoch, clock, "Synchronising login data");
        int[] experience = includeSkills ? (int[]) xp.get(self) : null;
        int[] level = includeSkills ? (int[]) levels.get(self) : null;
        int[] baseLevel = includeSkills ? (int[]) base.get(self) : null;
        int[] maximum = includeSkills ? (int[]) limits.get(null) : null;
        int[] levelTable = includeSkills ? (int[]) thresholds.get(null) : null;
        if (includeSkills) {
            // Exactly 25 entries are required in each skill array, and at least 119 in the level
            // table. Other lengths are treated as a changed layout and throw.
            if (experience.length != 25 || level.length != 25 || baseLevel.length != 25 || maximum.length != 25
                    || levelTable.length < 119) throw new IllegalStateException("Skill schema changed");
            // Any negative value, a base level below 1, or a maximum outside 1..120 means the
            // arrays are not yet filled, so the snapshot is deferred.
            for (int index = 0; index < 25; index++) if (experience[index] < 0 || level[index] < 0 || baseLevel[index] < 1 || maximum[index] < 1 || maximum[index] > 120) {
                return ClientEvents.Snapshot.unavailable(epoch, clock, "Waiting for complete skill data");
            }
        }
        int[] itemIds = null, itemQuantities = null; String[] itemNames = null;
        if (includeInventory) {
            Object[] activeWidgets = (Object[]) widgets.get(null);
            // Items come from the widget at index 3214, and only when both of its arrays have
            // exactly 28 entries. Otherwise ids stay null.
            if (activeWidgets != null && activeWidgets.length > 3214 && activeWidgets[3214] != null) {
                int[] rawItems = (int[]) items.get(activeWidgets[3214]); int[] rawQuantities = (int[]) quantities.get(activeWidgets[3214]);
                if (rawItems != null && rawQuantities != null && rawItems.length == 28 && rawQuantities.length == 28) {
                    itemIds = new int[28]; itemQuantities = new int[28];
                    // Stored ids are offset by one. A raw 996 becomes 995, and 0 or negative
                    // becomes -1. Negative quantities clamp to 0.
                    for (int index = 0; index < 28; index++) { itemIds[index] = rawItems[index] > 0 ? rawItems[index] - 1 : -1; itemQuantities[index] = Math.max(0, rawQuantities[index]); }
                }
            }
        }
        if (itemIds != null && names != null) {
            try { itemNames = names.read(itemIds); }
            catch (ReflectiveOperationException | RuntimeException | LinkageError ex) { names = null; }
        }
        return new ClientEvents.Snapshot(epoch, clock, true, "Live native data · API v1", experience, level, baseLevel,
                maximum, levelTable, itemIds, itemQuantities, itemNames);
    }
}
