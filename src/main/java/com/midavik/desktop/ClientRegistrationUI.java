/*
 * Adds a "Create account" item to the game client's sign-in menu and opens a small registration
 * dialog from it. install polls on the event thread with a Swing timer until the client frame has
 * a menu bar with a menu named "social-sign-in", then adds the item and links it to start. start
 * refuses while the game reports a logged-in player or while a dialog is already open, using the
 * static busy flag that the dialog's close listener clears. Submitting passes the username and a
 * password char array to RegistrationClient.create on a SwingWorker thread, then maps the reply
 * code onto REPLIES back on the event thread.
 */
package com.midavik.desktop;

import com.midavik.security.RegistrationClient;
import com.velvitro.hybrid.NativeClientAdapter;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingWorker;
import javax.swing.Timer;

/** "Create account" item in the sign-in menu and its Swing dialog. */
public final class ClientRegistrationUI {
    /** Messages for the service's reply codes 0-4 (the README's table). */
    private static final String[] REPLIES = {
        "Account created. You can log in now.",
        "That username is taken. Please choose another.",
        "The service refused that username or password.",
        "Registration is busy. Please try again later.",
        "Registration is closed on this world."};
    /**
     * Set when a dialog opens and cleared only by that dialog's windowClosed, so menu clicks are
     * ignored while a dialog is open; read and written from event-thread callbacks.
     */
    private static boolean busy;

    /** Waits on the event thread for the client frame and its sign-in menu, then adds the item. */
    public static void install() {
        // The listener is added after construction because the lambda must capture the timer in
        // order to stop it.
        Timer timer = new Timer(150, null);
        timer.addActionListener(e -> {
            try {
                JFrame frame = new NativeClientAdapter().frame();
                // Frame or menu bar is not ready yet: the next tick, 150 ms later, tries again.
                if (frame == null || frame.getJMenuBar() == null) return;
                for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
                    JMenu menu = frame.getJMenuBar().getMenu(i);
                    // Menus are matched by component name, not by their visible text.
                    if (menu == null || !"social-sign-in".equals(menu.getName())) continue;
                    JMenuItem item = new JMenuItem("Create account");
                    item.setName("login-create");
                    item.setToolTipText("Create a new username and password");
                    // The frame captured here becomes the owner of each registration dialog.
                    item.addActionListener(ignored -> start(frame));
                    menu.addSeparator();
                    menu.add(item);
                    // Polling stops once the item has been added.
                    timer.stop();
                }
            } catch (Exception ignored) { timer.stop(); }
        });
        // Any exception thrown in a tick also stops the timer, and no later tick retries.
        timer.start();
    }

    private static void start(JFrame owner) {
        if (busy) return;
        try {
            // Reads the client's static loggedIn field by reflection; if the class or field can't
            // be read, no dialog opens and busy stays clear.
            if (Class.forName("com.solvonex.client.Client").getField("loggedIn").getBoolean(null)) {
                JOptionPane.showMessageDialog(owner, "Log out before creating an account.",
                        "VelviTro", JOptionPane.INFORMATION_MESSAGE); return;
            }
        } catch (Exception ignored) { return; }
        // Set only after both checks pass, so an early return never leaves the flag stuck.
        busy = true;
        // The false argument makes the dialog non-modal, so the game window stays usable behind
        // it.
        JDialog dialog = new JDialog(owner, "VelviTro \u2014 Create account", false);
        JTextField name = new JTextField(12);
        JPasswordField password = new JPasswordField(20);
        JLabel status = new JLabel("Choose a username and password.");
        JButton create = new JButton("Create"), cancel = new JButton("Cancel");
        JPanel fields = new JPanel(new GridLayout(2, 2, 8, 8));
        fields.add(new JLabel("Username")); fields.add(name);
        fields.add(new JLabel("Password")); fields.add(password);
        JPanel buttons = new JPanel(new GridLayout(1, 2, 8, 0));
        buttons.add(create); buttons.add(cancel);
        JPanel panel = new JPanel(new BorderLayout(12, 12));
        panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        panel.add(fields, BorderLayout.NORTH); panel.add(status, BorderLayout.CENTER);
        panel.add(buttons, BorderLayout.SOUTH);
        dialog.setContentPane(panel); dialog.setSize(440, 220);
        // Closing from the title bar disposes the dialog, which fires windowClosed and clears
        // busy.
        dialog.setLocationRelativeTo(owner); dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Shared by the Create button and by Enter in the password field.
        ActionListener submit = e -> {
            // Create stays disabled while a request is running, so pressing Enter can't send a
            // second one.
            if (!create.isEnabled()) return;
            create.setEnabled(false); status.setText("Connecting securely...");
            String user = name.getText().trim();
            // getPassword returns a new array; the worker zeroes it in finally, whether create
            // returns or throws.
            char[] secret = password.getPassword();
            new SwingWorker<Integer, Void>() {
                @Override protected Integer doInBackground() throws Exception {
                    try { return RegistrationClient.create(user, secret); }
                    finally { Arrays.fill(secret, '\0'); }
                }
                @Override protected void done() {
                    int code = -1;
                    // The code indexes REPLIES directly: for example, 1 shows the username-taken
                    // message and 4 the closed message.
                    try { code = get(); status.setText(REPLIES[code]); }
                    catch (ExecutionException failure) {
                        // An IllegalArgumentException's own message is shown, wrapped in html so
                        // the label can wrap it; any other failure shows the generic connection
                        // message.
                        status.setText(failure.getCause() instanceof IllegalArgumentException
                                ? "<html>" + failure.getCause().getMessage() + "</html>"
                                : "Could not reach the account service. Please try again.");
                    } catch (InterruptedException ignored) { }
                    // code stays -1 on failure, which re-enables Create; success clears the
                    // password, keeps Create disabled and relabels Cancel as Close.
                    if (code == 0) { password.setText(""); cancel.setText("Close"); }
                    else create.setEnabled(true);
                }
            }.execute();
        };
        create.addActionListener(submit); password.addActionListener(submit);
        cancel.addActionListener(e -> dialog.dispose());
        dialog.addWindowListener(new WindowAdapter() {
            // Lets the menu item open a new dialog once this one is gone.
            @Override public void windowClosed(WindowEvent e) { busy = false; }
        });
        dialog.setVisible(true);
    }
}
