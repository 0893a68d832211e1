/*
 * Checks the low-FPS notice in StageTwo with threshold 20 and a reading of 10. The notice appears
 * only after five low samples in a row, a good sample restarts the count, and further samples in
 * the cooldown add no second line. Samples are taken through configure on the event thread.
 */
package com.midavik.desktop;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StageTwoTest {
    @TempDir Path root;

    @Test
    void lowFpsAlertNeedsFiveSamplesThenCoolsDown() throws Exception {
        Settings settings = new Settings(root);
        settings.update(Map.of("plugin.notifications", "true", "notify.lowfps", "true", "notify.threshold", "20"));
        AtomicInteger fps = new AtomicInteger(10);
        try (StageTwo two = new StageTwo(settings, fps::get, message -> {})) {
            SwingUtilities.invokeAndWait(() -> {
                for (int i = 1; i < 4; i++) two.configure(); // each configure() takes one sample; the constructor took the first
                assertEquals("", two.history());
                // Four low samples so far; one reading of 30 resets the run before the reading is
                // set back to 10.
                fps.set(30); two.configure(); fps.set(10);     // a good sample resets the run
                for (int i = 0; i < 4; i++) two.configure();
                assertEquals("", two.history());
                // Fifth low sample in a row, so the notice is added.
                two.configure();
                assertEquals("Low FPS: 10 FPS for at least 5 seconds", two.history());
                // Ten more low samples fall within the 30-second cooldown, so history keeps a
                // single line.
                for (int i = 0; i < 10; i++) two.configure();
                assertEquals(1, two.history().lines().count(), "30 s cooldown");
            });
        }
    }
}
