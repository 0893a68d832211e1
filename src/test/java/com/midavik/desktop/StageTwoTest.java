package com.midavik.desktop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StageTwoTest {
    @TempDir Path root;
    StageTwo two;

    StageTwo stage(Map<String, String> values, AtomicInteger fps) throws Exception {
        Settings settings = new Settings(root);
        settings.update(values);
        two = new StageTwo(settings, fps::get, message -> {});
        StageTwo.install(two);
        return two;
    }

    /** The engine draws a plain green frame through begin()/end() on a 320x200 canvas. */
    static BufferedImage frame(Canvas canvas, BufferedImage screen) {
        Graphics2D target = screen.createGraphics();
        Graphics g = StageTwo.begin(target, canvas, false);
        g.setColor(Color.GREEN); g.fillRect(0, 0, 320, 200);
        StageTwo.end(g);
        target.dispose();
        return screen;
    }

    @AfterEach void close() { if (two != null) two.close(); }

    @Test
    void screenshotSavesGameFrameAndRefusesSecondPendingRequest() throws Exception {
        stage(Map.of("plugin.screenshots", "true", "screenshots.overlays", "false"), new AtomicInteger(60));
        Canvas canvas = new Canvas(); canvas.setSize(320, 200);
        BufferedImage screen = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
        frame(canvas, screen);
        assertEquals("Software renderer", two.renderer());
        assertTrue(two.requestScreenshot());
        assertFalse(two.requestScreenshot(), "a second request while one is pending");
        frame(canvas, screen); frame(canvas, screen);
        two.finishWrites();
        Path saved = two.lastScreenshot();
        assertEquals(root.resolve("screenshots"), saved.getParent());
        BufferedImage png = ImageIO.read(saved.toFile());
        assertEquals(320, png.getWidth());
        assertEquals(Color.GREEN.getRGB(), png.getRGB(160, 100));
    }

    @Test
    void fpsOverlayAndTestNoticeDrawnOverGameView() throws Exception {
        stage(Map.of("plugin.overlays", "true", "plugin.notifications", "true", "overlay.corner", "3",
                "overlay.x", "0", "overlay.y", "0"), new AtomicInteger(57));
        Canvas canvas = new Canvas(); canvas.setSize(320, 200);
        BufferedImage screen = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
        frame(canvas, screen); frame(canvas, screen);
        assertNotEquals(Color.GREEN.getRGB(), screen.getRGB(310, 190), "FPS card in the bottom-right corner");
        assertEquals(Color.GREEN.getRGB(), screen.getRGB(5, 5));
        assertTrue(two.notifyUser("Notification preview", "This is a test notification.", true));
        frame(canvas, screen);
        assertNotEquals(Color.GREEN.getRGB(), screen.getRGB(300, 20), "toast at the top right");
        assertEquals("[Test] Notification preview: This is a test notification.", two.history());
    }

    @Test
    void lowFpsAlertNeedsFiveSamplesThenCoolsDown() throws Exception {
        AtomicInteger fps = new AtomicInteger(10);
        stage(Map.of("plugin.notifications", "true", "notify.lowfps", "true", "notify.threshold", "20"), fps);
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 1; i < 4; i++) two.configure(); // configure() takes one sample; the constructor took the first
            assertEquals("", two.history());
            fps.set(30); two.configure(); fps.set(10);     // a good sample resets the run
            for (int i = 0; i < 4; i++) two.configure();
            assertEquals("", two.history());
            two.configure();
            assertEquals("Low FPS: 10 FPS for at least 5 seconds", two.history());
            for (int i = 0; i < 10; i++) two.configure();
            assertEquals(1, two.history().lines().count(), "30 s cooldown");
        });
    }
}
