/*
 * Value types describing a scene observation. A Marker is an NPC or item with optional tile
 * corners, a Tile is a corner outline, a Location is a player position, and a Frame bundles
 * counts, markers, tiles and a location with a timestamp. Every constructor copies the arrays or
 * lists it receives, and Frame also wraps its lists as unmodifiable, so later changes to a
 * caller's collections don't show through. The constructors are package-private, so only this
 * package can create instances.
 */
package com.midavik.desktop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Immutable scene observations. */
public final class SceneEvents {
    private SceneEvents() {}

    /**
     * A compile-time constant, so callers in other classes inline its value when they are
     * compiled.
     */
    public static final int API_VERSION = 2;

    public static final class Marker {
        public final boolean npc;
        public final int id;
        public final int index;
        public final int quantity;
        public final String name;
        public final int x;
        public final int y;
        /**
         * Both arrays are null when the marker has no tile, and hasTile checks only tileX, so pass
         * both arrays or neither. Calling tileX or tileY on a marker without a tile throws
         * NullPointerException, and a corner outside the array throws
         * ArrayIndexOutOfBoundsException.
         */
        private final int[] tileX, tileY;

        Marker(boolean npc, int id, int index, int quantity, String name,
               int x, int y, int[] tileX, int[] tileY) {
            this.npc = npc;
            this.id = id;
            this.index = index;
            this.quantity = quantity;
            this.name = name;
            this.x = x;
            this.y = y;
            this.tileX = tileX == null ? null : tileX.clone();
            this.tileY = tileY == null ? null : tileY.clone();
        }

        public boolean hasTile() { return tileX != null; }

        public int tileX(int corner) { return tileX[corner]; }

        public int tileY(int corner) { return tileY[corner]; }
    }

    public static final class Tile {
        private final int[] x, y;

        Tile(int[] x, int[] y) {
            // Unlike Marker, Tile requires non-null arrays, because clone on null throws
            // NullPointerException.
            this.x = x.clone();
            this.y = y.clone();
        }

        public int x(int corner) { return x[corner]; }

        public int y(int corner) { return y[corner]; }
    }

    public static final class Location {
        public final long nanos;
        public final int baseX, baseY, worldX, worldY, plane;

        Location(long nanos, int baseX, int baseY, int worldX, int worldY, int plane) {
            this.nanos = nanos;
            this.baseX = baseX;
            this.baseY = baseY;
            this.worldX = worldX;
            this.worldY = worldY;
            this.plane = plane;
        }
    }

    public static final class Frame {
        public final long nanos;
        public final int x, y, width, height, plane, npcs, items;
        /**
         * This field is filled from the constructor parameter named truncated.
         */
        public final boolean limited;
        public final List<Marker> markers;
        public final List<Tile> tiles;
        public final Location location;

        Frame(long nanos, int x, int y, int width, int height, int plane, int npcs, int items,
              boolean limited, List<Marker> markers) {
            // The short form gives a frame with no tiles and a null location.
            this(nanos, x, y, width, height, plane, npcs, items, limited, markers,
                    Collections.emptyList(), null);
        }

        Frame(long nanos, int x, int y, int width, int height, int plane, int npcs, int items,
              boolean truncated, List<Marker> markers, List<Tile> tiles, Location location) {
            this.nanos = nanos;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.plane = plane;
            this.npcs = npcs;
            this.items = items;
            this.limited = truncated;
            // The lists are copied and then wrapped as unmodifiable, but the Marker and Tile
            // elements themselves are shared. Both markers and tiles must not be null.
            this.markers = Collections.unmodifiableList(new ArrayList<>(markers));
            this.tiles = Collections.unmodifiableList(new ArrayList<>(tiles));
            this.location = location;
        }
    }
}
