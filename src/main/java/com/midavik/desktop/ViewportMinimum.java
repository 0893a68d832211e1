/*
 * Keeps a JFrame's minimum size equal to its own base minimum plus a reserved sidebar width, and
 * also pins the actual size of fixed-size windows. A static identity map links each frame to its
 * tracker, so hideMenu can lower the tracked base instead of having it overwritten. Listeners on
 * the minimumSize and resizable properties and on resize and move events feed changes back in, and
 * frame work is queued on the Swing event thread.
 */
package com.midavik.desktop;

import java.awt.Dimension;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

/** Maintains the frame minimum while optionally reserving sidebar width. */
final class ViewportMinimum implements AutoCloseable {
    private static final Map<JFrame, ViewportMinimum> owners =
            new IdentityHashMap<JFrame, ViewportMinimum>();
    private final JFrame frame;
    private Dimension nativeMinimum;
    /**
     * Holds the last minimum this class set. The property listener reads it to ignore the change
     * events caused by its own setMinimumSize calls.
     */
    private volatile Dimension applied;
    private int sidebar;
    private boolean closed;
    /**
     * Coalesces settleFixedSize requests, so a burst of resize or move events queues only one
     * task.
     */
    private boolean pending;
    private final java.beans.PropertyChangeListener listener;
    private final java.awt.event.ComponentAdapter geometryListener;

    ViewportMinimum(JFrame frame) {
        this.frame = frame;
        this.nativeMinimum = new Dimension(frame.getMinimumSize());
        this.listener = event -> {
            // The resizable property carries a Boolean, so that change lands here and rechecks the
            // fixed-size case.
            if (!(event.getNewValue() instanceof Dimension)) {
                settleFixedSize();
                return;
            }
            final Dimension requested = new Dimension((Dimension) event.getNewValue());
            // An echo of the applied value is ignored. A minimum set by other code becomes the new
            // base, and the sidebar width is added on top of it again.
            if (requested.equals(applied)) {
                return;
            }
            SwingUtilities.invokeLater(() -> {
                if (closed || frame.isUndecorated()) {
                    return;
                }
                nativeMinimum = requested;
                apply();
            });
        };
        frame.addPropertyChangeListener("minimumSize", listener);
        this.geometryListener = new java.awt.event.ComponentAdapter() {
            @Override
            public void componentResized(java.awt.event.ComponentEvent event) {
                settleFixedSize();
            }

            @Override
            public void componentMoved(java.awt.event.ComponentEvent event) {
                settleFixedSize();
            }
        };
        frame.addComponentListener(geometryListener);
        frame.addPropertyChangeListener("resizable", listener);
        owners.put(frame, this);
        settleFixedSize();
    }

    /** Hides the frame's menu bar and removes its height from the minimum and the window size. */
    static void hideMenu(JFrame frame) {
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new IllegalStateException("EDT required");
        }
        JMenuBar menu = frame.getJMenuBar();
        if (menu == null || !menu.isVisible()) {
            return;
        }
        int height = menu.getHeight();
        int width = frame.getWidth();
        int windowHeight = frame.getHeight();
        menu.setPreferredSize(new Dimension(0, 0));
        menu.setMinimumSize(new Dimension(0, 0));
        menu.setVisible(false);
        // Subtracts the menu height from the tracked base, clamped at 0, so later applies keep the
        // reduction.
        ViewportMinimum tracker = owners.get(frame);
        if (tracker != null) {
            tracker.nativeMinimum = new Dimension(tracker.nativeMinimum.width,
                    Math.max(0, tracker.nativeMinimum.height - height));
            tracker.apply();
        } else {
            Dimension minimum = frame.getMinimumSize();
            frame.setMinimumSize(new Dimension(minimum.width, Math.max(0, minimum.height - height)));
        }
        // Only a window that is maximized in neither direction is shrunk. A 600-pixel window with
        // a 20-pixel menu becomes 580 pixels, and the height never goes below 1.
        if ((frame.getExtendedState() & java.awt.Frame.MAXIMIZED_BOTH) == 0) {
            frame.setSize(width, Math.max(1, windowHeight - height));
        }
        frame.validate();
        frame.repaint();
    }

    void sidebar(int width) {
        sidebar = Math.max(0, width);
        apply();
    }

    private void apply() {
        if (closed || frame.isUndecorated()) {
            return;
        }
        Dimension required = new Dimension(nativeMinimum.width + sidebar, nativeMinimum.height);
        applied = required;
        frame.setMinimumSize(required);
        settleFixedSize();
    }

    private void settleFixedSize() {
        if (closed || pending) {
            return;
        }
        pending = true;
        SwingUtilities.invokeLater(() -> {
            pending = false;
            // Only decorated, displayable frames that are not resizable are pinned; resizable
            // frames keep just the minimum set by apply.
            if (closed || frame.isUndecorated() || frame.isResizable() || !frame.isDisplayable()) {
                return;
            }
            java.awt.Insets frameInsets = frame.getInsets();
            JMenuBar menu = frame.getJMenuBar();
            int menuHeight = menu != null && menu.isVisible() ? menu.getHeight() : 0;
            // The base becomes a fixed 765 by 503 content size plus the frame insets and any
            // visible menu height. With insets of 31 on top and 8 on each other side, no menu and
            // a 200 sidebar, the required size is 981 by 542.
            nativeMinimum = new Dimension(
                    765 + frameInsets.left + frameInsets.right,
                    503 + frameInsets.top + frameInsets.bottom + menuHeight);
            Dimension required = new Dimension(
                    nativeMinimum.width + sidebar, nativeMinimum.height);
            applied = required;
            frame.setMinimumSize(required);
            // Resizing only when the size differs stops the componentResized event it triggers
            // from looping, since the follow-up pass finds the sizes equal.
            if (!required.equals(frame.getSize())) {
                frame.setSize(required);
                frame.validate();
                frame.repaint();
            }
        });
    }

    @Override
    public void close() {
        closed = true;
        frame.removePropertyChangeListener("minimumSize", listener);
        frame.removePropertyChangeListener("resizable", listener);
        frame.removeComponentListener(geometryListener);
        owners.remove(frame);
    }
}
