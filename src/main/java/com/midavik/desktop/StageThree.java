/*
 * Bridges native game-state reads to local plugins and an XP heads-up image. The static sample()
 * hook reads a snapshot on the caller's thread at most every 250 ms and drops it into a one-slot
 * mailbox. A single daemon worker drains that mailbox on a fixed delay, feeds the snapshot to
 * running plugins and redraws the XP image. configure() rereads settings, starts or closes plugins
 * on the worker and reschedules the drain. The static hooks (sample, paint, overlayWanted,
 * beginSceneFrame, captureScene) act only on the instance last passed to install(), reading its
 * volatile fields from the painting thread.
 */
package com.midavik.desktop;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public final class StageThree implements AutoCloseable {
   public final LootReceiver loot = new LootReceiver();
   public final BossTimers boss = new BossTimers();
   private final Settings settings;
   private final NativeStateReader reader;
   private final SceneOverlays scene;
   /**
    * Holds at most one unread snapshot: readFrame replaces it with getAndSet, and drain takes it
    * and empties the slot with getAndSet(null).
    */
   private final AtomicReference<ClientEvents.Snapshot> mailbox = new AtomicReference<>();
   private final ScheduledThreadPoolExecutor worker;
   /**
    * Insertion order is kept, so the XP plugin is always started and fed before the inventory
    * plugin.
    */
   private final Map<String, ClientEvents.Plugin> plugins = new LinkedHashMap<>();
   /**
    * Plugin id mapped to the simple class name of the error that stopped it; while an entry
    * exists, configure will not restart that plugin, and the entry is removed only when the
    * disabled plugin closes without throwing.
    */
   private final Map<String, String> failures = new ConcurrentHashMap<>();
   /**
    * Ids of started plugins; every shown change to it happens inside tasks run on the single
    * worker thread.
    */
   private final Set<String> running = new HashSet<>();
   private volatile boolean closed;
   private volatile boolean wantXp;
   private volatile boolean wantInventory;
   private volatile boolean wanted;
   /**
    * Once set by a failed read or a failed drain, nothing in this class clears it, so sampling
    * stays off for the life of this instance.
    */
   private volatile boolean failed;
   /**
    * nanoTime of the last full read, touched only by readFrame to apply the 250 ms throttle.
    */
   private long sampled;
   private volatile long samples;
   private volatile long readNanos;
   private volatile long maxReadNanos;
   /**
    * Counts snapshots that were overwritten before the worker drained them.
    */
   private volatile long coalesced;
   private volatile String status = "Waiting for native frame";
   private volatile BufferedImage xpImage;
   private volatile int corner = 1;
   private volatile int insetX = 12;
   private volatile int insetY = 80;
   private volatile boolean showXp;
   private volatile int skill = 0;
   private volatile int scale = 100;
   private volatile int opacity = 85;
   /**
    * Values the current XP image was drawn from; null forces a redraw on the next drain.
    */
   private volatile int[] lastHudKey;
   private ScheduledFuture<?> task;
   public final XpTracker xp = new XpTracker();
   public final InventoryTags inventory = new InventoryTags();
   /**
    * The instance the static hooks forward to; null until install() is called.
    */
   private static volatile StageThree active;

   public StageThree(Settings settings) throws ReflectiveOperationException {
      this.settings = settings;
      this.reader = new NativeStateReader();
      this.scene = new SceneOverlays(settings);
      this.plugins.put(this.xp.id(), this.xp);
      this.plugins.put(this.inventory.id(), this.inventory);
      // One daemon thread, so plugin work never runs concurrently with itself and does not keep
      // the JVM alive.
      this.worker = new ScheduledThreadPoolExecutor(1, (runnable) -> {
         Thread thread = new Thread(runnable, "midavik-local-plugins");
         thread.setDaemon(true);
         return thread;
      });
      // Cancelled drain tasks leave the queue at once, and the idle thread may exit after one
      // second and be recreated for the next task.
      this.worker.setRemoveOnCancelPolicy(true);
      this.worker.setKeepAliveTime(1L, TimeUnit.SECONDS);
      this.worker.allowCoreThreadTimeOut(true);
      // Runs last, once the plugin map and worker exist, because configure submits work that uses
      // both.
      this.configure();
   }

   public static void install(StageThree service) {
      active = service;
   }

   public static void sample() {
      StageThree service = active;
      if (service != null) {
         service.readFrame();
      }
   }

   private void readFrame() {
      if (!this.closed && this.wanted && !this.failed) {
         long now = System.nanoTime();

         try {
            // The session is observed on every call, even when the throttle below returns early.
            this.reader.observeSession(now);
            // Take a full snapshot at most every 250 ms; newer snapshots replace unread ones.
            if (now - this.sampled < 250000000L) {
               return;
            }

            this.sampled = now;
            // Only the parts a plugin has asked for are read; both flags are fixed by the latest
            // configure().
            ClientEvents.Snapshot snapshot = this.reader.read(now, this.wantXp, this.wantInventory);
            // A non-null previous value means the worker had not drained the last snapshot, so it
            // is dropped in favour of this one.
            if (this.mailbox.getAndSet(snapshot) != null) {
               ++this.coalesced;
            }

            ++this.samples;
            // Timed from before observeSession, so the figure covers the session check, the read
            // and the mailbox swap.
            long elapsed = System.nanoTime() - now;
            this.readNanos += elapsed;
            this.maxReadNanos = Math.max(this.maxReadNanos, elapsed);
         } catch (Exception | LinkageError e) {
            this.failed = true;
            this.status = "Native hooks unavailable: " + e.getClass().getSimpleName();
            this.mailbox.set(null);
            this.xpImage = null;
         }

      }
   }

   /**
    * Synchronized because drain and close also touch the scheduled task under this object's lock.
    */
   public synchronized void configure() {
      if (!this.closed) {
         this.loot.enabled(this.settings.bool("plugin.loottracker", false));
         this.boss.enabled(this.settings.bool("plugin.bosstimers", false));
         this.scene.configure();
         this.wantXp = this.settings.bool("plugin.xptracker", true);
         this.wantInventory = this.settings.bool("plugin.inventorytags", true);
         // Sampling is wanted if any of the four game-data plugins is enabled, not only the two in
         // the plugin map.
         this.wanted = this.wantXp || this.wantInventory || this.settings.bool("plugin.loottracker", false) || this.settings.bool("plugin.bosstimers", false);
         this.showXp = this.settings.bool("xp.overlay", false);
         this.skill = StageTwo.number(this.settings, "xp.skill", 0, 0, 24);
         this.corner = StageTwo.number(this.settings, "xp.corner", 1, 0, 3);
         this.insetX = StageTwo.number(this.settings, "xp.x", 12, 0, 2000);
         this.insetY = StageTwo.number(this.settings, "xp.y", 80, 0, 2000);
         this.scale = StageTwo.number(this.settings, "xp.scale", 100, 75, 200);
         this.opacity = StageTwo.number(this.settings, "xp.opacity", 85, 20, 100);
         // Clearing the key makes the next drain redraw the image with the new scale, opacity or
         // skill.
         this.lastHudKey = null;
         if (!this.wantXp || !this.showXp) {
            this.xpImage = null;
         }

         if (this.task != null) {
            // cancel(false) lets a drain that is already running finish before the task stops
            // repeating.
            this.task.cancel(false);
            this.task = null;
         }

         // Starting and closing plugins happens on the worker, so it is ordered with drains and
         // never overlaps one.
         this.worker.execute(() -> {
            Iterator<ClientEvents.Plugin> iterator = this.plugins.values().iterator();

            while(iterator.hasNext()) {
               ClientEvents.Plugin plugin = iterator.next();
               // Every id other than "xptracker" is governed by the inventory flag.
               boolean enabled = plugin.id().equals("xptracker") ? this.wantXp : this.wantInventory;
               if (!enabled) {
                  this.running.remove(plugin.id());

                  try {
                     plugin.close();
                     this.failures.remove(plugin.id());
                  } catch (RuntimeException | LinkageError | AssertionError e) {
                     this.fault(plugin, e);
                  }
               } else if (!this.running.contains(plugin.id()) && !this.failures.containsKey(plugin.id())) {
                  try {
                     plugin.start();
                     this.running.add(plugin.id());
                  } catch (RuntimeException | LinkageError | AssertionError e) {
                     this.fault(plugin, e);
                  }
               }
            }

            // Reads wanted when the task runs, so a later configure that re-enabled data is
            // respected.
            if (!this.wanted) {
               this.mailbox.set(null);
               this.xpImage = null;
               this.status = "Game-data plugins disabled";
            }
         });
         if (this.wanted) {
            // First drain after 50 ms, then 250 ms after each previous drain finishes, matching
            // the sampling throttle.
            this.task = this.worker.scheduleWithFixedDelay(this::drain, 50L, 250L, TimeUnit.MILLISECONDS);
         }

      }
   }

   /**
    * Stops one plugin after an error: it leaves running, its error name is recorded, and its own
    * close failure is ignored.
    */
   private void fault(ClientEvents.Plugin plugin, Throwable error) {
      this.running.remove(plugin.id());
      this.failures.put(plugin.id(), error.getClass().getSimpleName());

      try {
         plugin.close();
      } catch (RuntimeException | LinkageError | AssertionError ignored) {
      }

      if (plugin == this.xp) {
         this.xpImage = null;
      }

   }

   /**
    * Runs only on the worker; it flushes loot and boss queues, then hands the newest snapshot to
    * each running plugin and refreshes the HUD image.
    */
   private void drain() {
      if (!this.closed) {
         try {
            this.loot.drain();
            this.boss.drain();
            // After a failure every plugin is closed and this repeating task cancels itself; a
            // close that throws here lands in the outer catch.
            if (this.failed) {
               Iterator<ClientEvents.Plugin> iterator = this.plugins.values().iterator();

               while(iterator.hasNext()) {
                  ClientEvents.Plugin plugin = iterator.next();
                  plugin.close();
               }

               this.running.clear();
               synchronized(this) {
                  if (this.task != null) {
                     this.task.cancel(false);
                  }

                  return;
               }
            }

            ClientEvents.Snapshot snapshot = this.mailbox.getAndSet(null);
            if (snapshot == null) {
               return;
            }

            this.status = snapshot.status;
            Iterator<ClientEvents.Plugin> iterator = this.plugins.values().iterator();

            while(iterator.hasNext()) {
               ClientEvents.Plugin plugin = iterator.next();
               // fault removes a plugin from running, so the loop continues with the remaining
               // plugins after one throws.
               if (this.running.contains(plugin.id())) {
                  try {
                     plugin.onSnapshot(snapshot);
                  } catch (RuntimeException | LinkageError | AssertionError e) {
                     this.fault(plugin, e);
                  }
               }
            }

            this.updateHud();
         } catch (RuntimeException e) {
            this.status = "Plugin worker paused: " + e.getClass().getSimpleName();
            this.failed = true;
            this.xpImage = null;
         }

      }
   }

   private void updateHud() {
      XpTracker.View view = this.xp.view();
      if (this.wantXp && this.showXp && view.ready && !this.failures.containsKey("xptracker")) {
         int skill = this.skill;
         int scale = this.scale;
         int opacity = this.opacity;
         // The image is only redrawn when one of these values changes.
         int[] key = new int[]{skill, scale, opacity, (int)view.gained(skill), (int)view.rate(skill), view.remaining(skill)};
         if (!Arrays.equals(key, this.lastHudKey)) {
            this.lastHudKey = key;
            // Example: scale 150 gives factor 1.5 and a 375 by 84 image, while the scaled graphics
            // lets all drawing use the 250 by 56 layout.
            double factor = scale / 100.0D;
            BufferedImage image = new BufferedImage((int)(250.0D * factor), (int)(56.0D * factor), BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = image.createGraphics();
            graphics.scale(factor, factor);
            // Integer arithmetic: opacity 85 gives 85*255/100 = 216 alpha.
            graphics.setColor(new Color(26, 26, 26, opacity * 255 / 100));
            graphics.fillRoundRect(0, 0, 250, 56, 8, 8);
            graphics.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 12));
            graphics.setColor(DesktopPanel.ACCENT);
            graphics.drawString(XpTracker.NAMES[skill] + " · XP tracker", 9, 17);
            graphics.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
            graphics.setColor(DesktopPanel.TEXT);
            graphics.drawString(String.format(Locale.ROOT, "+%,d XP  ·  %,.0f XP/hr", view.gained(skill), view.rate(skill)), 9, 34);
            graphics.setColor(new Color(65, 65, 65));
            graphics.fillRect(9, 44, 232, 5);
            graphics.setColor(DesktopPanel.ACCENT);
            // Example: progress 0.5 fills 116 of the 232 layout pixels.
            graphics.fillRect(9, 44, (int)(232.0D * view.progress(skill)), 5);
            graphics.dispose();
            this.xpImage = image;
         }
      } else {
         this.xpImage = null;
      }

   }

   /**
    * Draws the scene overlays first and the XP image on top, placed by corner and insets at the
    * image's scaled size.
    */
   public static void paint(Graphics2D graphics, int width, int height) {
      StageThree service = active;
      if (service != null && !service.closed) {
         service.scene.paint(graphics, width, height);
         BufferedImage image = service.xpImage;
         if (image != null) {
            Rectangle bounds = StageTwo.position(width, height, image.getWidth(), image.getHeight(), service.corner, service.insetX, service.insetY);
            graphics.drawImage(image, bounds.x, bounds.y, null);
         }
      }
   }

   public static boolean overlayWanted() {
      StageThree service = active;
      return service != null && !service.closed && (service.xpImage != null || service.scene.wanted());
   }

   /**
    * Queued on the worker so the reset cannot interleave with a drain; the image returns on the
    * next drain that finds a ready view.
    */
   public void resetXp() {
      if (!this.closed) {
         this.worker.execute(() -> {
            this.xp.close();
            this.lastHudKey = null;
            this.xpImage = null;
         });
      }
   }

   public static void beginSceneFrame() {
      StageThree service = active;
      if (service != null) {
         service.scene.beginFrame();
      }
   }

   public static void captureScene(Image image, int x, int y) {
      StageThree service = active;
      if (service != null && !service.closed) {
         service.scene.capture(image, x, y);
      }
   }

   public SceneEvents.Frame sceneSnapshot() {
      return this.scene.snapshot();
   }

   public SceneEvents.Location tileLocation() {
      return this.scene.tileLocation();
   }

   public String markCurrentTile() {
      return this.scene.markCurrentTile();
   }

   public String sceneStatus() {
      return this.scene.status();
   }

   public long sceneCaptures() {
      return this.scene.captures();
   }

   public double sceneAverageMicros() {
      return this.scene.averageMicros();
   }

   public double sceneMaxMicros() {
      return this.scene.maxMicros();
   }

   public String status() {
      return this.status;
   }

   public String failure(String id) {
      return this.failures.get(id);
   }

   public long samples() {
      return this.samples;
   }

   public double averageReadMicros() {
      // Example: three samples totalling 1,500,000 ns give 1,500,000 / 3000 = 500 µs.
      return this.samples == 0L ? 0.0D : this.readNanos / (this.samples * 1000.0D);
   }

   public double maxReadMicros() {
      return this.maxReadNanos / 1000.0D;
   }

   public long coalesced() {
      return this.coalesced;
   }

   public boolean workerClosed() {
      return this.worker.isShutdown();
   }

   /**
    * Marks the instance closed first so the static hooks and readFrame stop, then detaches from
    * active, stops the drain and queues the plugin shutdown.
    */
   public void close() {
      if (!this.closed) {
         this.closed = true;
         this.loot.close();
         this.boss.close();
         this.scene.close();
         this.wanted = false;
         // Only clears the hook if no other instance has been installed since.
         if (active == this) {
            active = null;
         }

         this.xpImage = null;
         this.mailbox.set(null);
         synchronized(this) {
            if (this.task != null) {
               this.task.cancel(false);
            }
         }

         // Queued before shutdown(), so the worker still runs this final task and closes each
         // plugin before its thread ends.
         this.worker.execute(() -> {
            Iterator<ClientEvents.Plugin> iterator = this.plugins.values().iterator();

            while(iterator.hasNext()) {
               ClientEvents.Plugin plugin = iterator.next();

               try {
                  plugin.close();
               } catch (RuntimeException | LinkageError | AssertionError ignored) {
               }
            }

            this.running.clear();
         });
         this.worker.shutdown();
      }
   }
}
