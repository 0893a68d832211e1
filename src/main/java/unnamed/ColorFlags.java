/*
 * Keeps four shared boolean tables indexed by small integer codes, which initTables fills and
 * clearTables releases. The fields start null, and the static block fills them at class load only
 * when Keys.initOnLoad is set. Otherwise a caller must run initTables before reading any table.
 */
package unnamed;

public final class ColorFlags {
  public static boolean[] separatorFlags;
  public static boolean[] identStartFlags;
  public static boolean[] specialFlags;
  public static boolean[] punctFlags;

  // Build the tables when the class loads, if that is switched on.
  static {
    if (Keys.initOnLoad) {
      initTables();
    }
  }

  /**
   * Releases all four arrays, so any read throws NullPointerException until initTables runs again.
   */
  public static void clearTables() {
    separatorFlags = null;
    identStartFlags = null;
    specialFlags = null;
    punctFlags = null;
  }

  public static void initTables() {
    separatorFlags = new boolean[678];
    identStartFlags = new boolean[678];
    specialFlags = new boolean[678];
    punctFlags = new boolean[678];
    // Char literals index by their code, so these set entries 34, 40 and 59.
    punctFlags['('] = true;
    punctFlags['"'] = true;
    punctFlags[';'] = true;
    for (int i = 0; i < 678; ++i) {
      if (i >= 1321 && i <= 1326 || i >= 937 && i <= 945 || i == 50 || i == 45) {
        separatorFlags[i] = true;
      }
      boolean identStart = false;
      boolean special = false;
      // Every index from 0 through 59 becomes an identifier start, including the three punctuation
      // entries set above.
      if (i <= 59) {
        identStart = true;
      } else if (i >= 962 && i <= 964) {
        identStart = true;
      } else if (i >= 937 && i <= 945) {
        identStart = true;
      } else if (i >= 933 && i <= 935) {
        identStart = true;
      } else if (i >= 1348 && i <= 1351) {
        identStart = true;
      } else if (i >= 1314 && i <= 1316) {
        identStart = true;
      } else if (i >= 1321 && i <= 1326) {
        identStart = true;
        special = true;
      } else if (i == 922) {
        identStart = true;
      }
      identStartFlags[i] = identStart;
      specialFlags[i] = special;
    }
  }
}
