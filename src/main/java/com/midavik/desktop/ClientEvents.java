/*
 * Defines the data the client hands to listeners: an immutable Snapshot of login state, per-skill
 * experience and levels, a level threshold table and inventory slots. It also defines the Listener
 * and Plugin interfaces that receive snapshots. Snapshot copies each array it is given and turns
 * null arrays into empty ones, so callers can reuse their buffers. Plugin adds an id, a start call
 * and a close that declares no checked exception.
 */
package com.midavik.desktop;

public final class ClientEvents
{
   public static final int API_VERSION = 1;

   private ClientEvents()
   {
   }

   public static final class Snapshot
   {
      public final long epoch;
      public final long nanos;
      public final boolean loggedIn;
      public final String status;
      /**
       * Parallel by index: xp, levels, base and limits are per skill, while items, quantities and
       * itemNames are per inventory slot.
       */
      private final int[] xp;
      private final int[] levels;
      private final int[] base;
      private final int[] limits;
      private final int[] thresholds;
      private final int[] items;
      private final int[] quantities;
      private final String[] itemNames;

      public Snapshot(final long epoch, final long nanos, final boolean loggedIn,
         final String status, final int[] xp, final int[] levels, final int[] base,
         final int[] limits, final int[] thresholds, final int[] items,
         final int[] quantities)
      {
         this(epoch, nanos, loggedIn, status, xp, levels, base, limits, thresholds, items,
            quantities, null);
      }

      public Snapshot(final long epoch, final long nanos, final boolean loggedIn,
         final String status, final int[] xp, final int[] levels, final int[] base,
         final int[] limits, final int[] thresholds, final int[] items,
         final int[] quantities, final String[] itemNames)
      {
         this.epoch = epoch;
         this.nanos = nanos;
         this.loggedIn = loggedIn;
         this.status = status;
         this.xp = copy(xp);
         this.levels = copy(levels);
         this.base = copy(base);
         this.limits = copy(limits);
         this.thresholds = copy(thresholds);
         this.items = copy(items);
         this.quantities = copy(quantities);
         this.itemNames = itemNames == null ? new String[0] : itemNames.clone();
      }

      private static int[] copy(final int[] value)
      {
         return value == null ? new int[0] : value.clone();
      }

      /**
       * Counted from xp alone; each accessor indexes its own array and throws past that array's
       * length.
       */
      public int skillCount()
      {
         return xp.length;
      }

      public int xp(final int skill)
      {
         return xp[skill];
      }

      public int level(final int skill)
      {
         return levels[skill];
      }

      public int baseLevel(final int skill)
      {
         return base[skill];
      }

      public int maxLevel(final int skill)
      {
         return limits[skill];
      }

      /**
       * Levels of 1 and below need no experience, and level n reads index n-2, so level 2 reads
       * thresholds[0].
       */
      public int threshold(final int level)
      {
         return level <= 1 ? 0 : thresholds[level - 2];
      }

      public int slots()
      {
         return items.length;
      }

      public int item(final int slot)
      {
         return items[slot];
      }

      public int quantity(final int slot)
      {
         return quantities[slot];
      }

      public String itemName(final int slot)
      {
         // Falls back to "Item #" plus the item id when the names array is shorter or holds null
         // at that slot; for example, id 42 gives "Item #42".
         return slot < itemNames.length && itemNames[slot] != null
            ? itemNames[slot] : "Item #" + items[slot];
      }

      /**
       * Builds a snapshot that is not logged in and has every array empty, so skillCount and slots
       * return 0.
       */
      public static Snapshot unavailable(final long epoch, final long nanos,
         final String status)
      {
         return new Snapshot(epoch, nanos, false, status, null, null, null, null,
            null, null, null);
      }
   }

   public interface Listener
   {
      void onSnapshot(Snapshot snapshot);
   }

   public interface Plugin extends Listener, AutoCloseable
   {
      String id();

      void start();

      @Override
      void close();
   }
}
