/*
 * Drives the sidebar panel against a temporary settings folder with a fixed Host and a real
 * StageTwo. It checks the plugin list, saving, the performance timer, overlays drawn into frames,
 * the notes limit, the calculator and theme persistence. open builds Settings, prepares plugin
 * settings only when the folder is a directory, installs a StageTwo whose status callback feeds
 * the panel, and builds the panel on the event thread. frame draws one 320 by 200 frame through
 * StageTwo.begin and end so tests can read overlay pixels. Swing work goes through edt, and each
 * test ends by closing the panel and then StageTwo.
 */
package com.midavik.desktop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The sidebar as DesktopBridge joins it: Settings prepared at start, a Host, StageTwo installed. */
class DesktopPanelTest {
    /**
     * Lets edt bodies throw checked exceptions, which a Runnable cannot.
     */
    interface Step { void run() throws Exception; }

    @TempDir Path root;
    Settings settings;
    StageTwo two;
    DesktopPanel panel;
    /**
     * Each resizeSidebar call is recorded as "from->to", so the collapse check can compare exact
     * widths.
     */
    final List<String> resized = new ArrayList<>();
    /**
     * The image frames are composed into; overlay and screenshot checks read its pixels.
     */
    final BufferedImage screen = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
    final Canvas canvas = new Canvas();

    /**
     * Exceptions from the step are rethrown unchanged on the calling thread; Errors such as failed
     * assertions are not caught here and reach the caller wrapped by invokeAndWait.
     */
    static void edt(Step step) throws Exception {
        Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> { try { step.run(); } catch (Exception e) { failure[0] = e; } });
        if (failure[0] != null) throw failure[0];
    }

    void open(Path folder) throws Exception {
        settings = new Settings(folder);
        // failedEnableLeavesSwitchOff passes a regular file, so preparation is skipped and later
        // saves fail.
        if (Files.isDirectory(folder)) StartupPluginSettings.prepare(settings);
        // FPS is fixed at 42; the null check drops status messages sent before the panel field is
        // assigned.
        two = new StageTwo(settings, () -> 42, status -> { if (panel != null) panel.showStatus(status); });
        StageTwo.install(two);
        edt(() -> panel = new DesktopPanel(settings, new DesktopPanel.Host() {
            @Override public int fps() { return 42; }
            @Override public void resizeSidebar(int from, int to) { resized.add(from + "->" + to); }
            @Override public void focusGame() {}
            @Override public StageTwo stageTwo() { return two; }
        }));
        // Canvas size matches the screen image so overlays are placed within the 320 by 200 frame.
        canvas.setSize(320, 200);
    }

    /**
     * Either field can be null when open was not reached, so each is closed only if set; the panel
     * is closed on the event thread.
     */
    @AfterEach void close() throws Exception { if (panel != null) edt(panel::close); if (two != null) two.close(); }

    /** One engine frame: the game view is plain green, then StageTwo adds its overlays. */
    void frame() {
        Graphics2D target = screen.createGraphics();
        // Drawing to g stands for the game view; end composes it with StageTwo's overlays onto
        // target.
        Graphics g = StageTwo.begin(target, canvas, false);
        g.setColor(Color.GREEN); g.fillRect(0, 0, 320, 200);
        StageTwo.end(g);
        target.dispose();
    }

    /**
     * Lays out the whole tree without a window, so child sizes exist before they are measured.
     */
    static void layout(Container c) {
        c.doLayout();
        for (Component child : c.getComponents()) if (child instanceof Container nested) layout(nested);
    }

    /**
     * Depth-first search in component order; returns the first match, or null when none is found.
     */
    static <T extends Component> T find(Container in, Class<T> type, Predicate<T> test) {
        for (Component c : in.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c))) return type.cast(c);
            if (c instanceof Container nested) { T found = find(nested, type, test); if (found != null) return found; }
        }
        return null;
    }

    /**
     * Matches the accessible name or the visible text, so buttons without text can still be found
     * by name.
     */
    AbstractButton button(String name) {
        return find(panel, AbstractButton.class, b -> name.equals(b.getAccessibleContext().getAccessibleName()) || name.equals(b.getText()));
    }

    @Test
    void pluginListSearchPinEnableConfigureCollapse() throws Exception {
        open(root);
        edt(() -> {
            // Searching "xp" leaves exactly one plugin visible.
            panel.searchField().setText("xp");
            assertEquals(1, panel.visiblePluginCount());
            panel.searchField().setText("zzz");
            // The panel has no window, so its size and layout are set by hand; 294 is the expanded
            // width, as the resize record below shows.
            panel.setSize(294, 600); layout(panel);
            JLabel empty = find(panel.list, JLabel.class, l -> l.getText().equals("No matching plugins"));
            assertTrue(empty.getWidth() > 0 && empty.getHeight() > 0, "empty state is laid out");
            // Clearing the search restores the full list for the button lookups that follow.
            panel.searchField().setText("");

            button("Pin Notes").doClick();
            assertTrue(settings.bool("ui.pinned.notes", false));
            // The first JPanel in order that carries fantasy.baseHeight and is not marked
            // velvitro.hd is the top plugin row.
            JPanel first = find(panel.list, JPanel.class, r -> r.getClientProperty("fantasy.baseHeight") != null
                    && !Boolean.TRUE.equals(r.getClientProperty("velvitro.hd")));
            assertNotNull(find(first, JLabel.class, l -> l.getText().equals("Notes")), "pinned plugin sorts first");

            // Enabling saves plugin.notes as "true" and adds a navigation entry for the plugin.
            button("Enable Notes").doClick();
            assertTrue(panel.enabled("notes"));
            assertEquals("true", settings.get("plugin.notes", ""));
            assertTrue(panel.nav.containsKey("notes"));

            // Configure selects the plugin and shows the message label.
            button("Configure Tile Markers").doClick();
            assertEquals("tilemarkers", panel.selected());
            assertTrue(panel.message.isVisible());

            // The rail's toggle is found by its tooltip; collapsing gives exactly one resize, 294
            // to 32, and stores sidebar.open as "false".
            find(panel.rail, AbstractButton.class, b -> "Toggle sidebar (Ctrl+B)".equals(b.getToolTipText())).doClick();
            assertFalse(panel.expanded());
            assertEquals(32, panel.sidebarWidth());
            assertEquals(List.of("294->32"), resized);
            assertEquals("false", settings.get("sidebar.open", ""));
        });
    }

    @Test
    void failedEnableLeavesSwitchOff() throws Exception {
        // A regular file where the settings folder should be makes the save behind Enable fail.
        Files.createFile(root.resolve("not-a-folder"));
        open(root.resolve("not-a-folder"));
        edt(() -> {
            button("Enable Notes").doClick();
            assertFalse(panel.enabled("notes"));
            // The switch is unselected again and the message reads "Save failed".
            assertFalse(button("Enable Notes").isSelected());
            assertEquals("Save failed", panel.message.getText());
        });
    }

    @Test
    void performanceShowsFpsHeapAndCpuEachSecond() throws Exception {
        open(root);
        edt(() -> {
            // The timer runs only while the performance plugin is on; the labels are filled at
            // once from the Host's 42 FPS and from heap and CPU figures.
            assertFalse(panel.timerRunning());
            panel.setEnabled("performance", true);
            assertTrue(panel.timerRunning());
            assertEquals("FPS: 42", panel.fps.getText());
            assertTrue(panel.memory.getText().matches("Heap: \\d+ / \\d+ MiB"), panel.memory.getText());
            assertTrue(panel.cpu.getText().startsWith("CPU: "));
        });
        long before = panel.ticks();
        // Polls up to 50 times 100 ms, five seconds in all, for at least one timer tick.
        for (int i = 0; i < 50 && panel.ticks() == before; i++) Thread.sleep(100);
        assertTrue(panel.ticks() > before);
    }

    @Test
    void screenshotButtonSavesGameFrameOnce() throws Exception {
        open(root);
        edt(() -> { panel.setEnabled("screenshots", true); panel.select("screenshots", false); });
        frame();
        edt(() -> {
            button("Save screenshot").doClick();
            // While a capture is pending, busy is true and a second request returns false.
            assertTrue(two.busy());
            assertFalse(two.requestScreenshot(), "a second request while one is pending");
        });
        // Two more frames are drawn after the request, and the file is read only after
        // finishWrites.
        frame(); frame();
        two.finishWrites();
        Path saved = two.lastScreenshot();
        // The file lands in a screenshots folder under the settings folder; its centre pixel (160,
        // 100) is green, so it holds the game view.
        assertEquals(root.resolve("screenshots"), saved.getParent());
        BufferedImage png = ImageIO.read(saved.toFile());
        assertEquals(320, png.getWidth());
        assertEquals(Color.GREEN.getRGB(), png.getRGB(160, 100));
    }

    @Test
    void testNoticeIsShownAndKept() throws Exception {
        open(root);
        edt(() -> { panel.setEnabled("notifications", true); panel.select("notifications", false);
            button("Send test notification").doClick(); });
        frame();
        // (300, 20) is near the top right of the 320 by 200 frame, where the test notice is drawn.
        assertNotEquals(Color.GREEN.getRGB(), screen.getRGB(300, 20), "toast at the top right");
        assertEquals("[Test] Notification preview: This is a test notification.", two.history());
    }

    @Test
    void fpsOverlayFollowsChosenCorner() throws Exception {
        open(root);
        edt(() -> { panel.setEnabled("overlays", true); panel.select("overlays", false);
            // Index 3 of the first combo box is stored as overlay.corner "3", which puts the FPS
            // card at the bottom right while the top left stays green.
            find(panel, JComboBox.class, c -> true).setSelectedIndex(3); });
        frame(); frame();
        assertEquals("3", settings.get("overlay.corner", ""));
        assertNotEquals(Color.GREEN.getRGB(), screen.getRGB(300, 180), "FPS card at the bottom right");
        assertEquals(Color.GREEN.getRGB(), screen.getRGB(20, 20));
        Graphics2D target = screen.createGraphics();
        // Between begin and end the red fill must not reach the screen image; after end the red
        // view appears with the card still drawn over it, so each frame is composed before it is
        // shown.
        Graphics g = StageTwo.begin(target, canvas, false);
        g.setColor(Color.RED); g.fillRect(0, 0, 320, 200);
        assertEquals(Color.GREEN.getRGB(), screen.getRGB(20, 20), "no half-drawn frame without the card (flicker)");
        StageTwo.end(g);
        target.dispose();
        assertEquals(Color.RED.getRGB(), screen.getRGB(20, 20));
        assertNotEquals(Color.RED.getRGB(), screen.getRGB(300, 180));
    }

    @Test
    void notesSavedAfterTypingAndOnShutdownWithinLimit() throws Exception {
        open(root);
        edt(() -> panel.notesField().setText("bank at 12"));
        // Notes are saved some time after typing, so the test polls up to five seconds.
        for (int i = 0; i < 50 && settings.notes().isEmpty(); i++) Thread.sleep(100);
        assertEquals("bank at 12", settings.notes());
        edt(() -> {
            // A 65,537-character text is refused and the field keeps the old text; 65,536 is
            // accepted and written by flushForShutdown.
            panel.notesField().setText("x".repeat(65_537));
            assertEquals("bank at 12", panel.notesField().getText(), "over the limit is refused");
            panel.notesField().setText("y".repeat(65_536));
        });
        panel.flushForShutdown();
        assertEquals(65_536, settings.notes().length());
        // The settings setter itself throws past the 65,536 limit.
        assertThrows(IOException.class, () -> settings.notes("z".repeat(65_537)));
    }

    @Test
    void calculatorFormatsQuantities() throws Exception {
        open(root);
        edt(() -> {
            // "1.25M" gives compact "1.25M" and exact "1,250,000"; "1.5 coins" is not a whole
            // quantity and shows the error in the compact label.
            panel.amount.setText("1.25M");
            assertEquals("1.25M", panel.compact.getText());
            assertEquals("1,250,000", panel.exact.getText());
            panel.amount.setText("1.5 coins");
            assertEquals("Enter a valid whole quantity", panel.compact.getText());
        });
    }

    @Test
    void themeChoiceIsKept() throws Exception {
        open(root);
        // The theme is saved with the settings; reopening the same folder shows "modern" in a list
        // row's sidebar.style property.
        edt(() -> FantasyPluginSkin.setTheme(panel, "modern"));
        panel.close();
        open(root);
        edt(() -> assertEquals("modern", ((JComponent) find(panel.list, JPanel.class,
                r -> r.getClientProperty("sidebar.style") != null)).getClientProperty("sidebar.style")));
    }
}
