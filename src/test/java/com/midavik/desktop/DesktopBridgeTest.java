/*
 * Starts the real client in this JVM and installs the desktop bridge with settings in a temporary
 * folder. Then it checks three things: the sidebar sits in the east slot of the frame, the title
 * has the expected prefix, and Ctrl+B pressed on the game canvas toggles the sidebar and widens or
 * narrows the content pane to match.
 */
package com.midavik.desktop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.solvonex.client.Client;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.GraphicsEnvironment;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DesktopBridgeTest {
    @Test
    void sidebarJoinsTheGameWindowAndAnswersShortcutsOnTheCanvas(@TempDir Path home) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Client.main(new String[0]);
        DesktopBridge.install(new Settings(home.resolve("midavik-desktop")));
        JFrame frame = Client.instance.frame;
        // The sidebar is found as whatever occupies EAST in the content pane's BorderLayout; the
        // cast fails if some other component is there.
        DesktopPanel panel = (DesktopPanel) ((BorderLayout) frame.getContentPane().getLayout())
                .getLayoutComponent(BorderLayout.EAST);
        assertTrue(frame.getTitle().startsWith("VelviTro | Client v35.0 | Cache 22-"), frame.getTitle());
        boolean open = panel.expanded();
        while (Client.instance.canvas == null) Thread.sleep(20);
        Canvas canvas = Client.instance.canvas;
        // The key press is dispatched synchronously on the event thread, so the toggle has
        // happened by the time invokeAndWait returns.
        SwingUtilities.invokeAndWait(() -> canvas.dispatchEvent(new KeyEvent(canvas, KeyEvent.KEY_PRESSED,
                System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_B, KeyEvent.CHAR_UNDEFINED)));
        assertNotEquals(open, panel.expanded());
        // Empty tasks flush work the toggle queued on the event thread, such as relayout, before
        // the width is read.
        for (int i = 0; i < 5; i++) SwingUtilities.invokeAndWait(() -> { });
        // Expected width is the 765-pixel game area plus the sidebar width in its new state.
        assertEquals(765 + panel.sidebarWidth(), frame.getContentPane().getWidth());
    }
}
