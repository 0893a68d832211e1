/*
 * Stores up to 256 unique map tiles in the one "tiles.saved" setting as semicolon-separated
 * "x:y:plane" entries. Each change reloads the list through load, edits a copy and writes the
 * whole text back through save, so nothing is cached between calls. load skips damaged entries
 * silently, while add and merge reject bad input and refuse to grow past the limit.
 */
package com.midavik.desktop;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

/** Saved tile markers backed by one Settings row. */
final class TileMarkers {
    static final int LIMIT = 256;

    static final class Point {
        final int x;
        final int y;
        final int plane;

        Point(int x, int y, int plane) {
            this.x = x;
            this.y = y;
            this.plane = plane;
        }

        /**
         * Accepts x and y in 0..16383 and plane in 0..3; load drops entries outside these ranges,
         * and add and merge refuse them.
         */
        boolean valid() {
            return x >= 0 && x <= 16_383
                    && y >= 0 && y <= 16_383
                    && plane >= 0 && plane <= 3;
        }

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof Point)) {
                return false;
            }
            Point point = (Point) other;
            return x == point.x && y == point.y && plane == point.plane;
        }

        @Override
        public int hashCode() {
            int result = x;
            result = 31 * result + y;
            return 31 * result + plane;
        }

        @Override
        public String toString() {
            return x + ", " + y + " · plane " + plane;
        }

        /**
         * Storage form that load parses back; for example (3200, 3200, 0) becomes "3200:3200:0".
         */
        String encode() {
            return x + ":" + y + ":" + plane;
        }
    }

    static List<Point> load(Settings settings) {
        LinkedHashSet<Point> points = new LinkedHashSet<Point>();
        // Splitting stops after 256 separators, so any leftover text stays in one final piece
        // whose extra colons make it malformed, and it is skipped. An empty setting gives one
        // empty piece, which is also skipped.
        String[] entries = settings.get("tiles.saved", "").split(";", LIMIT + 1);
        for (String entry : entries) {
            if (points.size() == LIMIT) {
                break;
            }
            String[] fields = entry.split(":");
            if (fields.length != 3) {
                continue;
            }
            try {
                Point point = new Point(Integer.parseInt(fields[0]),
                        Integer.parseInt(fields[1]), Integer.parseInt(fields[2]));
                if (point.valid()) {
                    points.add(point);
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return Collections.unmodifiableList(new ArrayList<Point>(points));
    }

    static boolean add(Settings settings, Point point) throws IOException {
        if (point == null || !point.valid()) {
            return false;
        }
        List<Point> points = new ArrayList<Point>(load(settings));
        // A duplicate returns false rather than an error, and nothing is written.
        if (points.contains(point)) {
            return false;
        }
        if (points.size() >= LIMIT) {
            throw new IOException("Tile marker limit reached (" + LIMIT + "). Remove a marker first.");
        }
        points.add(point);
        save(settings, points);
        return true;
    }

    static void remove(Settings settings, Point point) throws IOException {
        List<Point> points = new ArrayList<Point>(load(settings));
        // Writes only when the marker was present; a missing or null point leaves storage
        // untouched.
        if (points.remove(point)) {
            save(settings, points);
        }
    }

    /**
     * All-or-nothing: any invalid point, or a total above the limit, throws before saving. Returns
     * the count of new points; with 250 stored and 10 imported, 4 of them already present, 6 are
     * added.
     */
    static int merge(Settings settings, List<Point> imported) throws IOException {
        LinkedHashSet<Point> points = new LinkedHashSet<Point>(load(settings));
        int before = points.size();
        for (Point point : imported) {
            if (point == null || !point.valid()) {
                throw new IOException("Invalid tile coordinate.");
            }
            points.add(point);
        }
        if (points.size() > LIMIT) {
            throw new IOException("Import exceeds " + LIMIT + " saved tiles. Nothing changed.");
        }
        int added = points.size() - before;
        if (added > 0) {
            save(settings, new ArrayList<Point>(points));
        }
        return added;
    }

    private static void save(Settings settings, List<Point> points) throws IOException {
        StringBuilder value = new StringBuilder();
        for (Point point : points) {
            // The separator goes only between entries, so two points give "10:20:0;5:6:1" and an
            // empty list stores "".
            if (value.length() > 0) {
                value.append(';');
            }
            value.append(point.encode());
        }
        settings.set("tiles.saved", value.toString());
    }
}
