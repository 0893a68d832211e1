/*
 * prepare writes "false" to the thirteen listed plugin keys, and bool answers false for any
 * "plugin." key while passing all other keys to Settings.bool.
 */
package com.midavik.desktop;

import java.io.IOException;

/**
 * Forces every built-in plugin off at startup; plugin keys always read as disabled.
 */
public final class StartupPluginSettings {
  private StartupPluginSettings() {}

  public static void prepare(Settings settings) throws IOException {
    String[] keys = {
      "bosstimers", "calculator", "grounditems", "inventorytags", "loottracker",
      "npcindicators", "notes", "notifications", "overlays", "performance",
      "screenshots", "tilemarkers", "xptracker"
    };
    for (String name : keys) {
      String key = "plugin." + name;
      // A missing key reads as "" and is written; keys already "false" are skipped, so no write is
      // made for them.
      if (!"false".equals(settings.get(key, ""))) settings.set(key, "false");
    }
  }

  public static boolean bool(Settings settings, String key, boolean fallback) {
    return key.startsWith("plugin.") ? false : settings.bool(key, fallback);
  }
}
