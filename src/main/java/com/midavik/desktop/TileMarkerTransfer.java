/*
 * Converts saved tile markers to and from a plain-text format: a header line followed by one
 * encoded point per line. parse checks pasted text strictly and returns the distinct points in
 * first-seen order. additions counts how many of those points are new, and it throws, without
 * writing anything, when stored plus new points would exceed TileMarkers.LIMIT.
 */
package com.midavik.desktop;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class TileMarkerTransfer {
  static final String HEADER = "VelviTro-TILES 1";
  static final int MAX_TEXT = 8192;

  static String export(Settings settings) {
    StringBuilder text = new StringBuilder(HEADER).append('\n');
    for (TileMarkers.Point point : TileMarkers.load(settings))
      text.append(point.encode()).append('\n');
    return text.toString();
  }

  static List<TileMarkers.Point> parse(String input) throws IOException {
    // Null or over-long input is rejected before any splitting.
    if (input == null || input.length() > MAX_TEXT) {
      throw new IOException("Import limit: 8,192 characters.");
    }
    // CRLF line endings become plain newlines; the -1 limit keeps trailing empty strings, which
    // the loop skips as blank lines.
    String[] lines = input.replace("\r\n", "\n").split("\n", -1);
    if (lines.length == 0 || !lines[0].trim().equals(HEADER)) {
      throw new IOException("Expected VelviTro-TILES 1 header.");
    }
    LinkedHashSet<TileMarkers.Point> points = new LinkedHashSet<>();
    int rows = 0;
    for (int i = 1; i < lines.length; i++) {
      String line = lines[i].trim();
      if (line.isEmpty()) continue;
      // Every non-blank row counts, duplicates included, so 257 copies of one tile fail even
      // though they form a single point.
      if (++rows > TileMarkers.LIMIT) {
        throw new IOException("Import limit: 256 tile rows.");
      }
      // Accepts up to five digits for each of the first two numbers and a plane of 0 to 3, for
      // example "3200:3200:0"; point.valid applies the finer range check.
      if (!line.matches("[0-9]{1,5}:[0-9]{1,5}:[0-3]")) {
        throw new IOException("Invalid coordinate at line " + (i + 1) + ".");
      }
      String[] parts = line.split(":");
      TileMarkers.Point point =
          new TileMarkers.Point(
              Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
      if (!point.valid()) {
        throw new IOException("Coordinate out of range at line " + (i + 1) + ".");
      }
      points.add(point);
    }
    return Collections.unmodifiableList(new ArrayList<>(points));
  }

  static int additions(Settings settings, List<TileMarkers.Point> incoming) throws IOException {
    Set<TileMarkers.Point> combined = new HashSet<>(TileMarkers.load(settings));
    int before = combined.size();
    combined.addAll(incoming);
    // With 250 saved points and 10 incoming, 4 of them already saved, the combined set holds 256,
    // which is allowed, and 6 is returned.
    if (combined.size() > TileMarkers.LIMIT) {
      throw new IOException(
          "Import exceeds 256 saved tiles. Nothing changed.");
    }
    return combined.size() - before;
  }
}
