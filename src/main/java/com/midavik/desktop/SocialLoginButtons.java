/*
 * Floats a strip of two provider buttons over the game canvas, in the owner frame's popup layer,
 * and shows it only while the game reports its login form and a logged-out state. A 150 ms Swing
 * timer and frame resizes both call refresh. Refresh reads the game state through reflection,
 * checks focus, iconification and canvas size, places the strip relative to the canvas and toggles
 * its visibility. Clicks hand the provider string to the supplied callback. When the frame closes,
 * the timer stops and the strip is removed.
 */
package com.midavik.desktop;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.KeyboardFocusManager;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.plaf.basic.BasicButtonUI;

final class SocialLoginButtons {
    final Panel overlay;
    final JButton google;
    final JButton discord;
    private final JFrame owner;
    private final Timer timer;

    SocialLoginButtons(JFrame owner, Consumer<String> start) {
        this.owner = owner;
        overlay = new Panel(new BorderLayout());
        overlay.setName("social-login-buttons");
        // Starts hidden; refresh alone decides when it appears.
        overlay.setVisible(false);
        JPanel buttons = new JPanel(new GridLayout(1, 2, 10, 0));
        buttons.setBackground(new Color(65, 51, 30));
        google = button("google", start);
        discord = button("discord", start);
        buttons.add(google);
        buttons.add(discord);
        overlay.add(buttons, BorderLayout.CENTER);
        owner.getLayeredPane().add(overlay, JLayeredPane.POPUP_LAYER);
        // Polling is needed because refresh reads plain game fields through reflection, and
        // changes to them raise no events.
        timer = new Timer(150, e -> refresh());
        timer.start();
        owner.addComponentListener(new ComponentAdapter() {
            @Override public void componentResized(ComponentEvent e) { refresh(); }
        });
        owner.addWindowListener(new WindowAdapter() {
            @Override public void windowClosed(WindowEvent e) {
                // Stopping the timer keeps refresh from running against a closed frame.
                timer.stop(); owner.getLayeredPane().remove(overlay);
            }
        });
    }

    private JButton button(String provider, Consumer<String> start) {
        ProviderIcon mark = new ProviderIcon(provider);
        Icon icon = new Icon() {
            @Override public int getIconWidth() { return 12; }
            @Override public int getIconHeight() { return 12; }
            @Override public void paintIcon(Component component, Graphics graphics, int x, int y) {
                // Draw the provider mark at reduced scale inside the 12px slot.
                Graphics2D g = (Graphics2D) graphics.create();
                g.translate(x, y);
                // The mark is painted at 60% of its own size, starting at the slot's top-left
                // corner.
                g.scale(0.6, 0.6);
                mark.paintIcon(component, g, 0, 0);
                g.dispose();
            }
        };
        // "google" gives "Google", "create" gives "Create account" with no icon, and any other
        // provider gives "Discord".
        JButton button = new JButton(provider.equals("create") ? "Create account"
                : provider.equals("google") ? "Google" : "Discord", provider.equals("create") ? null : icon);
        button.setName("login-" + provider + "-button");
        button.setToolTipText(provider.equals("create") ? "Create a new username and password"
                : "Continue with " + button.getText());
        // The accessible name always reads "Continue with ...", even where the tooltip says
        // otherwise.
        button.getAccessibleContext().setAccessibleName("Continue with " + button.getText());
        button.setFont(new Font("Georgia", Font.BOLD, 11));
        button.setForeground(new Color(233, 221, 184));
        button.setBackground(new Color(66, 50, 28));
        // Bevelled gradient styling instead of the look-and-feel default.
        button.setUI(new BasicButtonUI() {
            @Override public void paint(Graphics graphics, JComponent component) {
                Graphics2D g = (Graphics2D) graphics.create();
                AbstractButton b = (AbstractButton) component;
                // Rollover or press lightens the top colour of the gradient.
                boolean active = b.getModel().isRollover() || b.getModel().isPressed();
                g.setPaint(new GradientPaint(0, 0, new Color(active ? 0x9A8152 : 0x806B43),
                        0, component.getHeight(), new Color(0x352814)));
                g.fillRect(0, 0, component.getWidth(), component.getHeight());
                g.setColor(new Color(0xB8A27A)); g.drawRect(0, 0, component.getWidth() - 1, component.getHeight() - 1);
                g.setColor(new Color(0x342817)); g.drawRect(1, 1, component.getWidth() - 3, component.getHeight() - 3);
                // Calling the base paint afterwards draws the text and icon over the custom
                // background.
                g.dispose(); super.paint(graphics, component);
            }
        });
        // Disabling content-area fill and opacity keeps the default background from covering the
        // gradient.
        button.setContentAreaFilled(false); button.setOpaque(false);
        button.setFocusPainted(false); button.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
        button.setIconTextGap(6); button.setRolloverEnabled(true);
        button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        button.addActionListener(e -> start.accept(provider));
        return button;
    }

    /** Overlay bounds placed relative to the canvas rectangle. */
    static Rectangle bounds(Rectangle canvasOnScreen) {
        // For a canvas at (0,0) of size 765x503, the strip spans x 279 to 525 and y 276 to 298: it
        // starts 103 px left of centre and sits 25 px below it.
        return new Rectangle(canvasOnScreen.x + canvasOnScreen.width / 2 - 103,
                canvasOnScreen.y + canvasOnScreen.height / 2 + 25, 246, 22);
    }

    static Component canvas(Container root) {
        // Depth-first search in component order; the first Canvas found wins, and null means none
        // exists.
        for (Component component : root.getComponents()) {
            if (component instanceof Canvas) return component;
            if (component instanceof Container) {
                Component found = canvas((Container) component);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** True while the game's login form is the current interface. */
    static boolean loginFormVisible() throws ReflectiveOperationException {
        Object current = Class.forName("unnamed.LoginScreen").getField("loginState").get(null);
        Object loginForm = Class.forName("unnamed.LoginState").getField("LOGIN").get(null);
        // Compares by identity, so the field must hold the very object stored in the LOGIN
        // constant; reflection failures propagate to the caller.
        return current == loginForm;
    }

    void refresh() {
        try {
            Component canvas = canvas(owner.getContentPane());
            boolean loggedIn = Class.forName("com.solvonex.client.Client")
                    .getField("loggedIn").getBoolean(null);
            Window focused = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
            boolean frameFocus = focused == owner;
            // Walks up the owner chain, so focus in a dialog owned by the frame still counts as
            // frame focus.
            for (Window window = focused; window != null && !frameFocus; window = window.getOwner())
                frameFocus = window == owner;
            boolean visible = owner.isShowing() && frameFocus && (owner.getExtendedState() & Frame.ICONIFIED) == 0
                    && !loggedIn && loginFormVisible() && canvas != null && canvas.isShowing()
                    && canvas.getHeight() >= 440;
            if (visible) {
                // The overlay is a child of the layered pane, so the canvas rectangle must be
                // converted into that pane's coordinates.
                Rectangle onCanvas = SwingUtilities.convertRectangle(canvas,
                        new Rectangle(0, 0, canvas.getWidth(), canvas.getHeight()),
                        owner.getLayeredPane());
                overlay.setBounds(bounds(onCanvas));    // child of the layered pane
            }
            // Buttons are disabled while a sign-in is in progress, and updated even while the
            // strip is hidden.
            google.setEnabled(!SocialLoginUI.isBusy());
            discord.setEnabled(!SocialLoginUI.isBusy());
            overlay.setVisible(visible);
            if (visible) overlay.validate();
        } catch (Exception e) { overlay.setVisible(false); }
    }
}
