/*
 * Captures software-rendered frames and draws an FPS/heap card and timed notification cards over
 * them. A static begin/end pair brackets each frame: begin swaps in a wrapper built over both the
 * screen Graphics and an off-screen clean image, and end composes clean, the HUD card,
 * StageThree's paint and any toast into a presentation image, then copies it to the canvas. A
 * one-second Swing timer rebuilds the HUD card, watches for low FPS and expires stalled capture
 * requests. A screenshot request sets a pending flag that a later end call turns into a pixel copy
 * handed to one background writer thread, with busy held until the file is saved or the request
 * fails.
 */
package com.midavik.desktop;

import java.awt.AlphaComposite;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.IntSupplier;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/** Screenshots and software-renderer overlays. */
public final class StageTwo implements AutoCloseable {
    /**
     * Instance the static begin/end hooks route to; while null those hooks return the plain screen
     * Graphics. Cleared by failRender and close, set again only by install.
     */
    private static volatile StageTwo active;

    /**
     * Settings snapshot rebuilt by configure; replacing the volatile reference means a frame sees
     * whichever snapshot the field holds at each read.
     */
    static final class Config {
        final boolean screenshots;
        final boolean notifications;
        final boolean overlays;
        final boolean includeOverlay;
        final boolean heap;
        final boolean lowFps;
        /**
         * Range 0..3; position right-aligns corners 1 and 3 and bottom-aligns corners 2 and 3.
         */
        final int corner;
        final int x;
        final int y;
        /**
         * Percent passed to card; 100 gives a 300-pixel-wide card.
         */
        final int scale;
        final int opacity;
        /**
         * FPS below which a timer sample counts as low, used only when lowFps is on.
         */
        final int threshold;

        Config(Settings source) {
            screenshots = source.bool("plugin.screenshots", true);
            notifications = source.bool("plugin.notifications", true);
            overlays = source.bool("plugin.overlays", true);
            includeOverlay = source.bool("screenshots.overlays", true);
            heap = source.bool("overlay.heap", true);
            lowFps = source.bool("notify.lowfps", false);
            corner = number(source, "overlay.corner", 0, 0, 3);
            x = number(source, "overlay.x", 12, 0, 2000);
            y = number(source, "overlay.y", 12, 0, 2000);
            scale = number(source, "overlay.scale", 100, 75, 200);
            opacity = number(source, "overlay.opacity", 85, 20, 100);
            threshold = number(source, "notify.threshold", 20, 5, 45);
        }
    }

    /**
     * Parses and clamps to [min, max]; text that is not an int yields fallback, which is returned
     * unclamped. Example: overlay.scale "500" gives 200, "abc" gives 100.
     */
    static int number(Settings source, String key, int fallback, int min, int max) {
        try {
            return Math.max(min, Math.min(max, Integer.parseInt(source.get(key, ""))));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Upper bound on width × height for the mirror buffers; a larger canvas turns render features
     * off.
     */
    private static final long MAX_PIXELS = 4L * 1024 * 1024;

    final Settings settings;
    private final IntSupplier fps;
    private final Consumer<String> status;
    private final ThreadPoolExecutor writer;
    private final Timer timer;
    /**
     * True from an accepted screenshot request until the save finishes or the request fails, times
     * out or is cancelled; compareAndSet in requestScreenshot keeps one capture in flight.
     */
    private final AtomicBoolean busy = new AtomicBoolean();

    private volatile boolean closed;
    /**
     * Set by requestScreenshot; consumed by endFrame or cleared by tick's timeout, configure,
     * failRender or close.
     */
    private volatile boolean capturePending;
    private volatile long requestedAt;
    private volatile Config config;
    private volatile BufferedImage hud;
    private volatile BufferedImage toast;
    private volatile long toastUntil;
    private volatile String renderer = "Waiting for software frame";
    private volatile long mirrorBytes;
    /**
     * nanoTime of the last accepted notification; 0 means none yet.
     */
    private long lastNotice;
    private long lastLowNotice;
    /**
     * Consecutive low-FPS timer samples.
     */
    private int lowSamples;
    /**
     * Last ten notification lines, oldest first.
     */
    private final Deque<String> history = new ArrayDeque<>();

    /**
     * Canvas-sized frame kept without overlays; presentation holds the composed frame. Both are
     * allocated together in beginFrame and dropped by release.
     */
    private BufferedImage clean;
    private BufferedImage presentation;
    private Graphics2D cleanGraphics;
    private MirrorGraphics wrapped;
    private Canvas canvas;
    private Graphics directGraphics;
    private Rectangle previousHud;
    private Rectangle previousToast;
    /**
     * Frames completed since the buffers were last allocated; capture waits for the second.
     */
    private long frames;
    private volatile Path lastScreenshot;

    public StageTwo(Settings source, IntSupplier fps, Consumer<String> status) {
        settings = source;
        this.fps = fps;
        this.status = status;
        config = new Config(source);
        // At most one daemon writer thread, created on demand and retired after one idle second,
        // with a one-slot queue; AbortPolicy makes a save that cannot be queued throw
        // RejectedExecutionException, which endFrame reports.
        writer = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS,
                new ArrayBlockingQueue<>(1), runnable -> {
                    Thread thread = new Thread(runnable, "midavik-screenshot-writer");
                    thread.setDaemon(true);
                    return thread;
                }, new ThreadPoolExecutor.AbortPolicy());
        // Fires on the Swing event thread every second; configure starts or stops it.
        timer = new Timer(1000, ignored -> tick());
        configure();
    }

    public static void install(StageTwo instance) {
        active = instance;
    }

    /**
     * Rereads settings: turning notifications off drops a showing toast, and turning screenshots
     * off cancels a pending capture and frees busy. The timer runs while any of the three features
     * is on, and tick runs once so the HUD card exists before the first timer fire. No effect
     * after close.
     */
    public void configure() {
        if (closed) {
            return;
        }
        config = new Config(settings);
        if (!config.notifications) {
            toast = null;
            toastUntil = 0;
        }
        if (!config.screenshots && capturePending) {
            capturePending = false;
            busy.set(false);
        }
        if (config.screenshots || config.overlays || config.notifications) {
            timer.start();
        } else {
            timer.stop();
        }
        tick();
    }

    public String renderer() {
        return renderer;
    }

    public long mirrorBytes() {
        return mirrorBytes;
    }

    public boolean busy() {
        return busy.get();
    }

    public Path lastScreenshot() {
        return lastScreenshot;
    }

    public String history() {
        return String.join("\n", history);
    }

    public Path screenshotDirectory() {
        return settings.root.resolve("screenshots");
    }

    public boolean timerRunning() {
        return timer.isRunning();
    }

    /**
     * Posts to the status consumer on the event thread, checking closed both before posting and
     * when the task runs, so messages queued before close are dropped.
     */
    private void report(String message) {
        if (!closed) {
            SwingUtilities.invokeLater(() -> {
                if (!closed) {
                    status.accept(message);
                }
            });
        }
    }
    private void tick() {
        if (closed) {
            return;
        }
        int sample;
        try {
            // A throwing supplier counts as unavailable (-1), which also skips the low-FPS check
            // below.
            sample = fps.getAsInt();
        } catch (RuntimeException e) {
            sample = -1;
        }
        Runtime runtime = Runtime.getRuntime();
        String line = "FPS: " + (sample < 0 ? "unavailable" : Integer.toString(sample));
        String memory = config.heap ? "Heap: "
                + ((runtime.totalMemory() - runtime.freeMemory()) / 1024 / 1024) + " MiB" : null;
        hud = config.overlays ? card(line, memory, config.scale, config.opacity) : null;
        if (config.notifications && config.lowFps && sample >= 0 && sample < config.threshold) {
            // Needs five consecutive low samples (about five seconds at the one-second timer) and
            // 30 s since the last low notice. The count keeps rising during that gap, so a streak
            // that outlasts it fires on the first low tick after it; a normal or unavailable
            // sample resets the count.
            if (++lowSamples >= 5 && System.nanoTime() - lastLowNotice > 30_000_000_000L) {
                lastLowNotice = System.nanoTime();
                notifyUser("Low FPS", sample + " FPS for at least 5 seconds", false);
                lowSamples = 0;
            }
        } else {
            lowSamples = 0;
        }
        // A request no software frame served within 3 s is abandoned.
        if (capturePending && System.nanoTime() - requestedAt > 3_000_000_000L) {
            capturePending = false;
            busy.set(false);
            report("Screenshot timed out: no software frame.");
        }
    }

    /**
     * One notification is accepted per 2 s; a rejected call returns false and leaves history and
     * toast unchanged. An accepted one joins history, shows as a toast for 5 s via endFrame and
     * goes to status; tested only adds a marker.
     */
    public boolean notifyUser(String title, String message, boolean tested) {
        if (closed || !config.notifications) {
            return false;
        }
        long now = System.nanoTime();
        if (lastNotice != 0 && now - lastNotice < 2_000_000_000L) {
            return false;
        }
        lastNotice = now;
        String safeTitle = bounded(title, 48);
        String safeMessage = bounded(message, 70);
        if (history.size() == 10) {
            history.removeFirst();
        }
        history.addLast((tested ? "[Test] " : "") + safeTitle + ": " + safeMessage);
        toast = card((tested ? "Test · " : "") + safeTitle, safeMessage, 100, 95);
        toastUntil = now + 5_000_000_000L;
        report(safeTitle + ": " + safeMessage);
        return true;
    }

    private static String bounded(String value, int max) {
        String clean = value.replace('\n', ' ').replace('\r', ' ');
        // Example: a 75-character message with max 70 becomes its first 69 characters plus "…".
        return clean.length() > max ? clean.substring(0, max - 1) + "…" : clean;
    }

    /**
     * Drawn in a 300-unit design space and scaled; at 150% a two-line card is 450 × 75 pixels. Src
     * writes the background colour with its alpha as given, so 85% opacity gives alpha 216, then
     * SrcOver is restored for the text.
     */
    private static BufferedImage card(String first, String second, int scalePercent, int opacity) {
        double zoom = scalePercent / 100.0;
        int width = (int) (300 * zoom);
        int height = second == null ? 30 : 50;
        BufferedImage image = new BufferedImage(width,
                (int) (height * zoom), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.scale(zoom, zoom);
        g.setComposite(AlphaComposite.Src);
        g.setColor(new Color(25, 25, 25, 255 * opacity / 100));
        g.fillRoundRect(0, 0, 300, second == null ? 30 : 50, 8, 8);
        g.setComposite(AlphaComposite.SrcOver);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 12));
        g.setColor(new Color(220, 138, 0));
        g.drawString(first, 10, 19);
        if (second != null) {
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
            g.setColor(new Color(220, 220, 220));
            g.drawString(second, 10, 38);
        }
        g.dispose();
        return image;
    }

    public boolean requestScreenshot() {
        if (closed || !config.screenshots) {
            report("Screenshots are disabled.");
            return false;
        }
        // Only accepted after beginFrame last set the software renderer state.
        if (!"Software renderer".equals(renderer)) {
            report("Screenshot unavailable: " + renderer);
            return false;
        }
        if (!busy.compareAndSet(false, true)) {
            report("A screenshot is already pending.");
            return false;
        }
        requestedAt = System.nanoTime();
        capturePending = true;
        report("Capturing next completed game frame…");
        return true;
    }

    /**
     * Called at the start of each frame; StageThree's per-frame calls run first in every case.
     * With no active instance, or after a render error, returns the underlying screen, unwrapping
     * a MirrorGraphics the caller passed back.
     */
    public static Graphics begin(Graphics delegate, Canvas canvas, boolean openGl) {
        StageThree.beginSceneFrame();
        StageThree.sample();
        StageTwo instance = active;
        if (instance == null) {
            return delegate instanceof MirrorGraphics g ? g.screen : delegate;
        }
        try {
            return instance.beginFrame(delegate, canvas, openGl);
        } catch (RuntimeException e) {
            instance.failRender(e);
            return delegate instanceof MirrorGraphics g ? g.screen : delegate;
        }
    }

    /**
     * Expects the object begin returned; endFrame ignores anything else.
     */
    public static void end(Graphics graphics) {
        StageTwo instance = active;
        if (instance != null) {
            try {
                instance.endFrame(graphics);
            } catch (RuntimeException e) {
                instance.failRender(e);
            }
        }
    }

    /**
     * Any runtime error from a frame hook detaches this instance, cancels capture and frees
     * buffers; features stay off until install is called again.
     */
    private void failRender(RuntimeException e) {
        active = null;
        capturePending = false;
        busy.set(false);
        release();
        renderer = "Render features paused: " + e.getClass().getSimpleName();
        report(renderer);
    }

    Graphics beginFrame(Graphics delegate, Canvas canvas, boolean openGl) {
        // The caller may pass back last frame's wrapper, so the real screen is unwrapped first.
        Graphics screen = delegate instanceof MirrorGraphics mirror ? mirror.screen : delegate;
        // A cached direct canvas Graphics is disposed once a different screen arrives.
        if (directGraphics != null && screen != directGraphics) {
            directGraphics.dispose();
            directGraphics = null;
        }
        // With the mirror still in use but every overlay source off, or after close, the clean
        // frame is copied back to erase overlays drawn on earlier frames.
        if (wrapped != null && delegate == wrapped && clean != null
                && ((!config.overlays && !config.notifications && !StageThree.overlayWanted())
                || closed)) {
            Graphics2D restore = overlayGraphics();
            restore.drawImage(clean, 0, 0, null);
            restore.dispose();
        }
        previousToast = null;
        previousHud = null;
        boolean stageTwo = config.screenshots || config.overlays || config.notifications
                || StageThree.overlayWanted();
        // With all features off on a software canvas, draws to a fresh canvas Graphics carrying
        // over font and colour, kept in directGraphics until replaced.
        if (!stageTwo && !openGl && canvas != null) {
            Graphics direct = canvas.getGraphics();
            if (direct != null) {
                if (screen != null) {
                    direct.setFont(screen.getFont());
                    direct.setColor(screen.getColor());
                }
                if (directGraphics != null) {
                    directGraphics.dispose();
                }
                directGraphics = direct;
                screen = direct;
            }
        }
        // These cases leave the frame unwrapped and free the buffers; renderer records why, and
        // requestScreenshot refuses while it is not the software state.
        if (closed || openGl || canvas == null || !(screen instanceof Graphics2D) || !stageTwo) {
            release();
            renderer = openGl ? "OpenGL: Stage 2 capture/overlays unavailable"
                    : closed ? "Closed" : stageTwo ? "Waiting for software frame"
                            : "Stage 2 render features disabled";
            return screen;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // Example: 2048 × 2048 is exactly 4,194,304 pixels and allowed; 2049 × 2048 is refused.
        if (width < 1 || height < 1 || (long) width * height > MAX_PIXELS) {
            release();
            renderer = "Viewport exceeds 4-megapixel limit";
            return screen;
        }
        // New size or new canvas: reallocate both buffers, restart the frame count and repaint the
        // canvas through the unwrapped screen.
        if (clean == null || clean.getWidth() != width || clean.getHeight() != height
                || this.canvas != canvas) {
            release();
            this.canvas = canvas;
            clean = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            presentation = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            // Two int-RGB buffers at 4 bytes per pixel; 800 × 600 reports 3,840,000.
            mirrorBytes = (long) width * height * 8;
            frames = 0;
            canvas.paint(screen);
        }
        // The wrapper is rebuilt when the screen Graphics changes, disposing the previous clean
        // Graphics.
        if (wrapped == null || wrapped.screen != screen) {
            if (cleanGraphics != null) {
                cleanGraphics.dispose();
            }
            cleanGraphics = clean.createGraphics();
            wrapped = new MirrorGraphics((Graphics2D) screen, cleanGraphics);
        }
        renderer = "Software renderer";
        return wrapped;
    }

    /**
     * Returns a canvas Graphics2D the caller must dispose, falling back to a copy of the wrapped
     * screen when getGraphics gives no Graphics2D. Paint mode, composite and clip are reset so
     * state left on the canvas cannot alter the copied image.
     */
    private Graphics2D overlayGraphics() {
        Graphics graphics = canvas.getGraphics();
        Graphics2D graphics2D = graphics instanceof Graphics2D g ? g
                : (Graphics2D) wrapped.screen.create();
        if (graphics != null && graphics != graphics2D) {
            graphics.dispose();
        }
        graphics2D.setPaintMode();
        graphics2D.setComposite(AlphaComposite.SrcOver);
        graphics2D.setClip(0, 0, clean.getWidth(), clean.getHeight());
        return graphics2D;
    }

    /**
     * Composes in a fixed order: clean frame, HUD at the configured corner, StageThree's paint,
     * then the toast top-right with 12-pixel margins, so the toast lies above the rest.
     */
    void endFrame(Graphics delegate) {
        if (delegate != wrapped || wrapped == null || closed) {
            return;
        }
        frames++;
        BufferedImage currentHud = config.overlays ? hud : null;
        BufferedImage currentToast = config.notifications && System.nanoTime() < toastUntil
                ? toast : null;
        Graphics2D merged = presentation.createGraphics();
        merged.drawImage(clean, 0, 0, null);
        if (currentHud != null) {
            previousHud = position(clean.getWidth(), clean.getHeight(), currentHud.getWidth(),
                    currentHud.getHeight(), config.corner, config.x, config.y);
            merged.drawImage(currentHud, previousHud.x, previousHud.y, null);
        }
        StageThree.paint(merged, clean.getWidth(), clean.getHeight());
        if (currentToast != null) {
            previousToast = position(clean.getWidth(), clean.getHeight(), currentToast.getWidth(),
                    currentToast.getHeight(), 1, 12, 12);
            merged.drawImage(currentToast, previousToast.x, previousToast.y, null);
        }
        merged.dispose();
        Graphics2D screen = overlayGraphics();
        screen.drawImage(presentation, 0, 0, null);
        screen.dispose();
        // Captures only from the second completed frame after allocation.
        if (capturePending && frames >= 2) {
            capturePending = false;
            // A separate copy, so the writer thread holds pixels later frames do not change.
            BufferedImage snapshot = new BufferedImage(clean.getWidth(), clean.getHeight(),
                    BufferedImage.TYPE_INT_RGB);
            Graphics2D photo = snapshot.createGraphics();
            photo.drawImage(config.includeOverlay ? presentation : clean, 0, 0, null);
            photo.dispose();
            try {
                writer.execute(() -> saveScreenshot(snapshot));
            } catch (RejectedExecutionException e) {
                // The capture is dropped; busy is freed so a new request can be made.
                busy.set(false);
                report("Screenshot writer is closed or busy.");
            }
        }
    }

    /**
     * Corner 0 is top-left, 1 top-right, 2 bottom-left, 3 bottom-right, with offsets measured
     * inward; the result is clamped inside the frame and its size cut to the frame. Example: 800 ×
     * 600 frame, 300 × 50 card, corner 3, offsets 12 gives (488, 538).
     */
    static Rectangle position(int frameWidth, int frameHeight, int width, int height,
            int corner, int offsetX, int offsetY) {
        int x = corner == 1 || corner == 3 ? frameWidth - width - offsetX : offsetX;
        int y = corner >= 2 ? frameHeight - height - offsetY : offsetY;
        return new Rectangle(Math.max(0, Math.min(Math.max(0, frameWidth - width), x)),
                Math.max(0, Math.min(Math.max(0, frameHeight - height), y)),
                Math.min(frameWidth, width), Math.min(frameHeight, height));
    }

    /**
     * Runs on the writer thread. The PNG is written to a temporary file in the target directory
     * and then moved to its final name, atomically where supported; the finally removes a
     * temporary file left unmoved and clears busy however the save ends.
     */
    private void saveScreenshot(BufferedImage snapshot) {
        Path temporary = null;
        try {
            Path directory = screenshotDirectory();
            Files.createDirectories(directory);
            temporary = Files.createTempFile(directory, ".capture-", ".tmp");
            if (!ImageIO.write(snapshot, "png", temporary.toFile())) {
                throw new IOException("PNG writer unavailable");
            }
            // Local time with ':' replaced plus eight UUID characters keeps names distinct and
            // free of colons.
            Path target = directory.resolve("VelviTro-"
                    + LocalDateTime.now().toString().replace(':', '-') + "-"
                    + UUID.randomUUID().toString().substring(0, 8) + ".png");
            try {
                Files.move(temporary, target, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                Files.move(temporary, target);
            }
            lastScreenshot = target;
            report("Saved " + target.getFileName());
            // notifyUser updates fields that are not volatile, so it runs on the event thread.
            SwingUtilities.invokeLater(() -> notifyUser("Screenshot saved",
                    target.getFileName().toString(), false));
        } catch (IOException e) {
            report("Screenshot failed: " + e.getMessage());
        } finally {
            if (temporary != null) {
                try {
                    Files.deleteIfExists(temporary);
                } catch (IOException ignored) {
                }
            }
            busy.set(false);
        }
    }

    /**
     * Drops the mirror buffers, which the next software frame reallocates; directGraphics is left
     * for beginFrame and close.
     */
    private void release() {
        if (cleanGraphics != null) {
            cleanGraphics.dispose();
        }
        cleanGraphics = null;
        clean = null;
        presentation = null;
        wrapped = null;
        canvas = null;
        mirrorBytes = 0;
        previousToast = null;
        previousHud = null;
    }

    /**
     * Detaches from the hooks, cancels capture and stops the timer; shutdown lets an already
     * accepted save finish.
     */
    @Override
    public void close() {
        closed = true;
        if (active == this) {
            active = null;
        }
        capturePending = false;
        busy.set(false);
        timer.stop();
        writer.shutdown();
        hud = null;
        toast = null;
        history.clear();
        release();
        if (directGraphics != null) {
            directGraphics.dispose();
            directGraphics = null;
        }
    }

    /**
     * Waits up to 2 s for a pending save, then interrupts the writer; an interrupt while waiting
     * is restored on the calling thread.
     */
    public void finishWrites() {
        writer.shutdown();
        try {
            if (!writer.awaitTermination(2, TimeUnit.SECONDS)) {
                writer.shutdownNow();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            writer.shutdownNow();
        }
    }
}
