/*
 * Adds a sign-in menu and the floating provider strip to the main frame, and routes both to start,
 * which runs one browser-based sign-in at a time. Start checks that the game is on its login form
 * and not logged in, then opens a non-modal status dialog. A SwingWorker begins a login with
 * SocialLoginClient, opens the system browser, polls for credentials for up to two minutes and
 * passes them to the game. The static busy flag is set before the worker runs, cleared in done,
 * and read by the strip to disable its buttons.
 */
package com.midavik.desktop;

import com.midavik.security.SocialLoginClient;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CancellationException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/** Main-frame Google/Discord launcher and Swing dialog. */
public final class SocialLoginUI {
    /**
     * Touched from action listeners, the Swing timer and done, all of which run on the event
     * dispatch thread.
     */
    private static boolean busy;
    static boolean isBusy() { return busy; }

    public static void attach(JFrame frame) {
        // Return keyboard focus to the game canvas whenever the frame regains focus.
        frame.addWindowFocusListener(new WindowAdapter() {
            @Override public void windowGainedFocus(WindowEvent e) {
                // Deferred so the check runs after the focus change has settled.
                SwingUtilities.invokeLater(() -> restoreGameFocus(frame));
            }
        });
        JMenu menu = new JMenu("Sign in");
        menu.setName("social-sign-in");
        menu.setForeground(new Color(220, 225, 235));
        for (String provider : new String[] {"google", "discord"}) {
            JMenuItem item = new JMenuItem(provider.equals("google") ? "Continue with Google"
                    : "Continue with Discord");
            item.setName("login-" + provider);
            item.setIcon(new ProviderIcon(provider));
            item.addActionListener(ignored -> start(frame, provider));
            menu.add(item);      // fixed menu bar; not a moving canvas button
        }
        // The frame must already have a menu bar, since getJMenuBar returns null otherwise.
        frame.getJMenuBar().add(menu);
        // The instance is not stored; the listeners it registers on the frame keep it reachable.
        new SocialLoginButtons(frame, provider -> start(frame, provider));
    }

    static void restoreGameFocus(JFrame frame) {
        // Acts only when the frame is active and focused and the game reports a login; a
        // reflection failure counts as logged out.
        if (!frame.isActive() || !frame.isFocused()) return;
        try {
            if (!Class.forName("com.solvonex.client.Client")
                    .getField("loggedIn").getBoolean(null)) return;
        } catch (ReflectiveOperationException ignored) { return; }
        // Any visible owned window, such as the sign-in dialog, keeps focus where it is.
        for (Window child : frame.getOwnedWindows()) if (child.isShowing()) return;
        Component canvas = SocialLoginButtons.canvas(frame.getContentPane());
        if (canvas != null && canvas.isShowing() && canvas.isEnabled()) {
            // The canvas is made focusable first, because a non-focusable component cannot take
            // focus.
            canvas.setFocusable(true); canvas.requestFocusInWindow();
        }
    }

    private static void start(JFrame owner, String provider) {
        // Ignores clicks while another sign-in is running.
        if (busy) return;
        try {
            if (!SocialLoginButtons.loginFormVisible()) return;
            if (Class.forName("com.solvonex.client.Client").getField("loggedIn").getBoolean(null)) {
                JOptionPane.showMessageDialog(owner, "Log out before signing in with another account.",
                        "VelviTro", JOptionPane.INFORMATION_MESSAGE); return;
            }
        } catch (Exception ignored) { return; }
        busy = true;
        // Non-modal, so the frame stays usable while the browser step runs.
        JDialog dialog = new JDialog(owner, "VelviTro \u2014 Sign in", false);
        JLabel status = new JLabel("Connecting securely...");
        JButton cancel = new JButton("Cancel");
        JPanel panel = new JPanel(new BorderLayout(12, 12));
        panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        panel.add(status, BorderLayout.CENTER); panel.add(cancel, BorderLayout.SOUTH);
        dialog.setContentPane(panel); dialog.setSize(440, 160);
        dialog.setLocationRelativeTo(owner); dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        SwingWorker<String[], String> worker = new SwingWorker<String[], String>() {
            @Override protected String[] doInBackground() throws Exception {
                // One verifier per attempt is passed to begin, poll and cancel alike.
                String verifier = SocialLoginClient.verifier(); String login = null;
                boolean signedIn = false;
                try {
                    String start = SocialLoginClient.begin(provider, verifier);
                    // A null start means the provider is unavailable; done keeps this message
                    // because it contains "unavailable".
                    if (start == null) { publish("This sign-in option is unavailable on this world."); return null; }
                    URI url = SocialLoginClient.browser(start);
                    // The login id is the URL fragment minus its first five characters; a URL
                    // without a fragment throws here, and done reports that as a failure.
                    login = url.getFragment().substring(5);
                    if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
                        throw new IllegalStateException("Browser unavailable");
                    Desktop.getDesktop().browse(url);
                publish("Complete sign-in in your browser.");
                // A 120 s deadline with 1.2 s sleeps allows about 100 polls.
                long deadline = System.nanoTime() + 120_000_000_000L;
                while (!isCancelled() && System.nanoTime() < deadline) {
                    String[] creds = SocialLoginClient.poll(login, verifier);
                    if (creds != null) {
                        // Credentials were issued; the pending sign-in is no longer cancelled below.
                        signedIn = true;
                        try {
                            if (isCancelled()) return null;
                            // Blocks until the dialog shows the new status and can no longer be
                            // cancelled or closed; cancellation is checked on both sides because
                            // the user may cancel during the wait.
                            SwingUtilities.invokeAndWait(() -> {
                                status.setText("Signing in to VelviTro...");
                                cancel.setEnabled(false); dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
                            });
                            if (isCancelled()) return null;
                            // Uses the third credential as the account name when present,
                            // otherwise the first.
                            ClientIdentity.accountName(creds[0], creds.length > 2 ? creds[2] : creds[0]);
                            SocialLoginClient.loginGame(creds[0], creds[1]); return new String[] {"ok"};
                        } finally { Arrays.fill(creds, null); }
                    }
                    Thread.sleep(1200);
                }
                return null;
                } finally {
                    // Runs after a timeout, cancellation or failure once a login id exists, so the
                    // pending login is withdrawn.
                    if (login != null && !signedIn) SocialLoginClient.cancel(login, verifier);
                }
            }
            // Only the latest published message is shown.
            @Override protected void process(List<String> chunks) { status.setText(chunks.get(chunks.size() - 1)); }
            @Override protected void done() {
                // Busy is cleared before anything else, so every outcome ends it; if the dialog is
                // already disposed, nothing more is done.
                busy = false; if (!dialog.isDisplayable()) return;
                try {
                    // Null means a timeout or an unavailable provider; a cancelled worker throws
                    // CancellationException instead.
                    if (get() == null) {
                        if (!status.getText().contains("unavailable")) status.setText("Sign-in expired. Please try again.");
                        cancel.setText("Close"); return;
                    }
                    // On success, the frame is restored from iconified and brought forward, and
                    // canvas focus is requested on a later event.
                    dialog.dispose(); owner.setExtendedState(owner.getExtendedState() & ~Frame.ICONIFIED);
                    owner.toFront(); owner.requestFocus(); SocialLoginButtons.canvas(owner.getContentPane());
                    SwingUtilities.invokeLater(() -> restoreGameFocus(owner));
                } catch (CancellationException ignored) { dialog.dispose(); }
                catch (Exception ignored) {
                    // Failures in the worker arrive here wrapped by get, and the dialog is made
                    // closable again.
                    status.setText("Could not complete secure sign-in. Please try again.");
                    cancel.setText("Close"); cancel.setEnabled(true); dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                }
            }
        };
        // cancel(true) interrupts the worker, including its sleep between polls.
        cancel.addActionListener(e -> { worker.cancel(true); dialog.dispose(); });
        // Closing the dialog from its title bar also cancels; once the worker has finished, cancel
        // has no effect.
        dialog.addWindowListener(new WindowAdapter() { @Override public void windowClosed(WindowEvent e) { worker.cancel(true); } });
        // The dialog is shown before the worker starts, so early status messages have somewhere to
        // appear.
        dialog.setVisible(true); worker.execute();
    }
}
