/*
 * Signs the game client in on a SwingWorker thread through reflection on its client class. It
 * refuses when a player is already logged in, copies the username and password into the instance's
 * private fields, calls login, and checks loggedIn again afterwards. done runs on the event
 * thread: it closes the dialog on success, shows a failure message otherwise, and then nulls out
 * both entries of the login array.
 */
package com.midavik.desktop;

import java.lang.reflect.Field;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingWorker;

/** Logs the game client in with the given credentials through reflection. */
class GameLoginWorker extends SwingWorker<Void, Void> {
    /**
     * Index 0 holds the username and index 1 the password; done clears both, so the array is
     * usable only until the worker finishes.
     */
    final String[] login;
    private final JDialog dialog;
    private final JLabel status;
    private final JButton cancel;

    GameLoginWorker(JDialog dialog, JLabel status, JButton cancel, String[] login) {
        this.dialog = dialog;
        this.status = status;
        this.cancel = cancel;
        this.login = login;
    }

    @Override protected Void doInBackground() throws Exception {
        Class<?> client = Class.forName("com.solvonex.client.Client");
        if (client.getField("loggedIn").getBoolean(null)) throw new IllegalStateException("Already signed in");
        Object instance = client.getField("instance").get(null);
        for (String name : new String[] {"username", "password"}) {
            Field f = client.getDeclaredField(name);
            f.setAccessible(true);
            // The field name picks the slot: username takes index 0 and password takes index 1.
            f.set(instance, login[name.equals("username") ? 0 : 1]);
        }
        client.getMethod("login", String.class, String.class, boolean.class)
                .invoke(instance, login[0], login[1], false);
        // A login call that returns without setting loggedIn counts as rejected.
        if (!client.getField("loggedIn").getBoolean(null))
            throw new IllegalStateException("Game login rejected");
        return null;
    }

    @Override protected void done() {
        try {
            get();
            dialog.dispose();
        } catch (Exception ex) {
            status.setText("Game sign-in failed. Please try again.");
            cancel.setText("Close");
        } finally {
            // Runs on success and failure alike, so the credentials never outlive the worker.
            Arrays.fill(login, null);
        }
    }
}
