/*
 * Receives boss timer frames from the game, checks their order and keeps the set of active respawn
 * timers shown by the panel. The static consume routes lines for BossWire.COMPONENT into the
 * bounded queue of the most recently constructed instance. Drain then parses up to 16 lines per
 * call, tracks a stream id and sequence number, and expires stale rows. A gap, malformed frame,
 * overflow or capacity breach clears everything and pauses intake until enabled is toggled or a
 * disconnect is reported.
 */
package com.midavik.desktop;

import com.midavik.loot.BossWire;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

public final class BossTimers implements AutoCloseable
{
   private static volatile BossTimers active;

   public static final class Row
   {
      public final BossWire.Event event;
      public final long received;

      Row(final BossWire.Event event, final long received)
      {
         this.event = event;
         this.received = received;
      }

      public long remainingSeconds(final long now)
      {
         // Each tick is 600 ms in nanoseconds, and the rest is rounded up to whole seconds: 10
         // ticks is 6 s, so after 5.2 s the result is 1.
         final long delay = event.ticks * 600_000_000L;
         final long elapsed = Math.max(0, now - received);
         return Math.max(0, (delay - elapsed + 999_999_999L) / 1_000_000_000L);
      }

      public boolean ready()
      {
         // Kind "R" marks a server-confirmed spawn.
         return event.kind.equals("R");
      }
   }

   private final ArrayBlockingQueue<String> queue = new ArrayBlockingQueue<>(64);
   private final LinkedHashMap<String, Row> rows = new LinkedHashMap<>();
   private boolean enabled, closed, paused;
   private String stream;
   private String status = "Enable Boss Timers, then type ::jaxboss on";
   private long sequence;

   public BossTimers()
   {
      active = this;
   }

   public static boolean consume(final String line, final int id)
   {
      // Any line on the boss component returns true, even when no instance is active or the line
      // is later dropped; other ids return false.
      if (id != BossWire.COMPONENT) return false;
      final BossTimers timers = active;
      if (timers != null) timers.offer(line);
      return true;
   }

   public static void session(final boolean connected)
   {
      final BossTimers timers = active;
      if (!connected && timers != null) timers.disconnected();
   }

   private synchronized void offer(final String line)
   {
      // Lines are dropped silently while disabled, closed or paused; a null line, a line over 512
      // characters or a full 64-slot queue faults.
      if (!enabled || closed || paused) return;
      if (line == null || line.length() > 512 || !queue.offer(line))
         fault("Invalid frame or queue overflow");
   }

   /**
    * Called only from synchronized methods; resetting stream and sequence means the next heartbeat
    * starts a fresh stream.
    */
   private void clear()
   {
      queue.clear();
      rows.clear();
      stream = null;
      sequence = 0;
   }

   private void fault(final String reason)
   {
      clear();
      // Stays paused until enabled actually changes value or disconnected is called.
      paused = true;
      status = reason + "; toggle plugin and type ::jaxboss on";
   }

   public synchronized void enabled(final boolean value)
   {
      // Repeating the current value does nothing, so it cannot clear a faulted pause; only a real
      // toggle does.
      if (closed || enabled == value) return;
      enabled = value;
      clear();
      paused = false;
      status = value
         ? "Type ::jaxboss on in the isolated test world"
         : "Boss Timers disabled";
   }

   public synchronized void disconnected()
   {
      clear();
      paused = false;
      status = "Disconnected; type ::jaxboss on after login";
   }

   public synchronized void drain()
   {
      drain(System.nanoTime());
   }

   public synchronized void drain(final long now)
   {
      if (!enabled || closed || paused) return;
      try
      {
         // At most 16 lines per call bound the work done while holding the lock; later lines wait
         // for the next drain.
         for (int processed = 0; processed < 16; processed++)
         {
            final String line = queue.poll();
            if (line == null) break;
            final String[] fields = BossWire.fields(line);
            // A three-field "H" heartbeat carries the stream id: a new id drops the old rows and
            // restarts the sequence at 0, while a repeated id changes nothing.
            if (fields[1].equals("H") && fields.length == 3)
            {
               if (!fields[2].equals(stream))
               {
                  rows.clear();
                  stream = fields[2];
                  sequence = 0;
                  status = "Connected: nearby supported boss respawns";
               }
               continue;
            }
            // Events that arrive before any heartbeat or belong to another stream are skipped.
            if (stream == null || !stream.equals(fields[2]))
               continue;
            final BossWire.Event event = BossWire.decode(fields);
            // Duplicate or older sequence numbers are ignored, and the next must be exactly one
            // higher: after 4, an event numbered 6 faults, and after a reset the first event must
            // be 1.
            if (event.sequence <= sequence)
               continue;
            if (event.sequence != sequence + 1)
            {
               fault("Missing boss event");
               return;
            }
            sequence = event.sequence;
            // "C" removes the row; "R" replaces only a row that already exists, so a confirmation
            // for an unknown key is dropped; any other kind adds or restarts the timer.
            if (event.kind.equals("C"))
            {
               rows.remove(event.key);
            }
            else if (event.kind.equals("R"))
            {
               if (rows.containsKey(event.key))
                  rows.put(event.key, new Row(event, now));
            }
            else
            {
               // At 64 rows only existing keys may still be updated.
               if (rows.size() >= 64 && !rows.containsKey(event.key))
               {
                  fault("Boss timer capacity exceeded");
                  return;
               }
               rows.put(event.key, new Row(event, now));
            }
         }
      }
      catch (final RuntimeException invalid)
      {
         // Parse failures, including a field array too short to index, land here.
         fault("Malformed boss event");
      }
      // Ready rows expire 10 s after confirmation, and the others after their delay plus 15 s of
      // grace; for example, 100 ticks expires 75 s after receipt.
      final Iterator<Row> it = rows.values().iterator();
      while (it.hasNext())
      {
         final Row row = it.next();
         final long timeout = row.ready()
            ? 10_000_000_000L
            : row.event.ticks * 600_000_000L + 15_000_000_000L;
         if (now - row.received > timeout) it.remove();
      }
   }

   public synchronized List<Row> view()
   {
      // Returns a copy so the panel can iterate over it without holding the lock.
      return Collections.unmodifiableList(new ArrayList<>(rows.values()));
   }

   public synchronized String status()
   {
      return status;
   }

   public synchronized int queued()
   {
      return queue.size();
   }

   @Override
   public synchronized void close()
   {
      closed = true;
      enabled = false;
      clear();
      status = "Closed";
      // Clears the static reference only if no newer instance has replaced it.
      if (active == this) active = null;
   }
}
