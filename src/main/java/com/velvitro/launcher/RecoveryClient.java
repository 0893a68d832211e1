/*
 * Lets a client launched by a local supervisor log back in after a dropped connection. connect()
 * authenticates to the supervisor on loopback and may receive a retained session to reuse. The
 * client hooks (loginStarted, loginReturned, logout, disconnectStarted/Ended and response) update
 * the shared state, and tick(), once the first frame is painted, shows a countdown and calls the
 * client's login by reflection with growing delays. Typed messages tell the supervisor to store
 * the session, clear it or expect the client to close.
 */
package com.velvitro.launcher;

import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Runs inside a supervised client and reconnects automatically with the session retained by the supervisor.
 */
public final class RecoveryClient {
    private static Socket channel;
    private static DataOutputStream output;
    private static RecoverySession session;
    /**
     * The session waiting for an automatic login; it is volatile because the Escape dispatcher on
     * the event thread reads it.
     */
    private static volatile RecoverySession pending;
    private static volatile boolean cancelled;
    private static volatile boolean closing;
    private static volatile boolean ready;
    /**
     * True while a disconnect that began with logoutTimer at or below zero is in progress; while
     * it holds, loginStarted and logout do not clear the session.
     */
    private static boolean disconnecting;
    /**
     * True only during tick's reflective login, so loginStarted leaves the retained session alone.
     */
    private static boolean automatic;
    /**
     * The last login response code; -2 is the reset value and counts as retryable.
     */
    private static int response = -2;
    private static int attempts;
    /**
     * The System.nanoTime deadline for the next automatic attempt.
     */
    private static long due;
    private static NativeAccess access;
    /**
     * Waits in milliseconds between automatic attempts; the last value repeats.
     */
    private static final long[] DELAYS = {
        2_000L, 4_000L, 8_000L, 15_000L, 30_000L, 30_000L, 30_000L
    };

    private RecoveryClient() {
    }

    /** Opens the local supervisor channel when this process was so launched. */
    public static void connect() {
        String rawPort = System.getenv("VELVITRO_RECOVERY_PORT");
        String token = System.getenv("VELVITRO_RECOVERY_TOKEN");
        // Unless both environment variables are set, the process was not supervised and recovery
        // stays off.
        if (rawPort == null || token == null) {
            return;
        }

        try {
            channel = new Socket();
            channel.connect(new InetSocketAddress("127.0.0.1", Integer.parseInt(rawPort)), 3000);
            // Reads from the supervisor time out after five seconds.
            channel.setSoTimeout(5000);
            channel.setTcpNoDelay(true);
            output = new DataOutputStream(channel.getOutputStream());
            // The token is sent first, and the boolean reply says whether a session is waiting.
            output.writeUTF(token);
            output.flush();

            DataInputStream input = new DataInputStream(channel.getInputStream());
            if (input.readBoolean()) {
                session = RecoverySession.read(input);
                pending = session;
                attempts = 0;
                // The first automatic login is due two seconds after connecting; with attempts at
                // 0, up to eight logins follow.
                due = System.nanoTime() + 2_000_000_000L;
                // Makes ClientProfiles.select reuse the slot the session came from.
                System.setProperty("velvitro.recovery.slot", Integer.toString(session.slot));
            }
            if (!GraphicsEnvironment.isHeadless()) {
                // Escape cancels only while a reconnect is pending; returning false lets the key
                // event continue to the client as usual.
                KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(event -> {
                    if (pending != null && event.getID() == KeyEvent.KEY_PRESSED
                            && event.getKeyCode() == KeyEvent.VK_ESCAPE) {
                        cancelled = true;
                    }
                    return false;
                });
            }
        } catch (Exception ignored) {
            // Normal login remains available if the local supervisor cannot be used.
            session = null;
            pending = null;
            output = null;
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException ignoredAgain) {
                }
            }
            System.err.println("Automatic recovery unavailable; manual login remains available.");
        }
    }

    /**
     * The reflection handles are built once from the first client's class and reused on every
     * later call.
     */
    private static NativeAccess nativeAccess(Object client) throws ReflectiveOperationException {
        if (access == null) {
            access = new NativeAccess(client.getClass());
        }
        return access;
    }

    /**
     * Type 1 carries a session, 2 reports that it was cleared and 3 announces closing; a write
     * failure drops the channel, so later sends do nothing.
     */
    private static synchronized void send(int type, RecoverySession retained) {
        if (output == null) {
            return;
        }
        try {
            output.writeByte(type);
            if (retained != null) {
                retained.write(output);
            }
            output.flush();
        } catch (IOException ignored) {
            output = null;
            System.err.println("Automatic crash recovery connection closed.");
        }
    }

    public static void ready() {
        ready = true;
    }

    public static void closeRequested() {
        closing = true;
        cancelled = true;
        // Setting both flags makes the next tick clear any pending reconnect.
        send(3, null);
    }

    private static void clear() {
        session = null;
        pending = null;
        attempts = 0;
        send(2, null);
    }

    /**
     * A manual login discards the retained session and any earlier cancellation, while logins
     * started by tick or during a drop keep it.
     */
    public static void loginStarted() {
        response = -2;
        if (!automatic && !disconnecting) {
            clear();
            cancelled = false;
        }
    }

    public static void response(int value) {
        response = value;
    }

    public static void loginReturned(Object client, String user, String password) {
        try {
            NativeAccess api = nativeAccess(client);
            // Only a successful login that was not cancelled or closing replaces the retained
            // session.
            if (api.logged.getBoolean(null) && !closing && !cancelled) {
                pending = null;
                attempts = 0;
                // Empty passwords and passwords prefixed with sso_ are not retained; the
                // supervisor is told to clear instead.
                if (password == null || password.isEmpty() || password.startsWith("sso_")) {
                    clear();
                    return;
                }
                session = new RecoverySession(
                        Integer.parseInt(System.getProperty("velvitro.instance", "1")),
                        user,
                        password,
                        (String) api.host.get(null),
                        api.port.getInt(null)
                );
                send(1, session);
            }
        } catch (Exception ignored) {
            clear();
            System.err.println("Automatic recovery could not retain this session.");
        }
    }

    public static void logout() {
        if (!disconnecting) {
            clear();
        }
    }

    public static void disconnectStarted(Object client) {
        try {
            // A timer at or below zero marks the disconnect as a drop rather than a timed logout.
            disconnecting = nativeAccess(client).logoutTimer.getInt(client) <= 0;
        } catch (ReflectiveOperationException ignored) {
            disconnecting = false;
        }
    }

    public static void disconnectEnded(Object client) {
        boolean failed = disconnecting;
        disconnecting = false;
        try {
            // Schedules a reconnect only after a drop that left the client logged out with a
            // session retained; attempts starts at 1, so tick makes at most seven logins, the
            // first one two seconds later.
            if (failed && !nativeAccess(client).logged.getBoolean(null) && session != null && !closing) {
                if (retryable(response)) {
                    pending = session;
                    attempts = 1;
                    due = System.nanoTime() + DELAYS[0] * 1_000_000L;
                } else {
                    clear();
                }
            }
        } catch (ReflectiveOperationException ignored) {
            clear();
        }
    }

    static boolean retryable(int value) {
        // A code outside this list ends automatic reconnection at once.
        return value == -2 || value == -1 || value == 1 || value == 5 || value == 7
                || value == 8 || value == 10 || value == 11 || value == 13
                || value == 14 || value == 16 || value == 23 || value == 24;
    }

    public static void tick(Object client) {
        // Nothing happens before the first paint or while no session is pending.
        if (pending == null || !ready) {
            return;
        }
        try {
            NativeAccess api = nativeAccess(client);
            if (closing || cancelled) {
                clear();
                api.message(client, "Automatic reconnect cancelled.", "Log in to continue.");
                return;
            }
            // A login made by other means ends the pending reconnect without clearing the session.
            if (api.logged.getBoolean(null)) {
                pending = null;
                return;
            }
            long remaining = due - System.nanoTime();
            if (remaining > 0) {
                // Rounds the remaining nanoseconds up to whole seconds, with a minimum of 1; e.g.
                // 1.2 s left shows as 2s.
                long seconds = Math.max(1L, (remaining + 999_999_999L) / 1_000_000_000L);
                api.message(client, "Connection lost - reconnecting in " + seconds + "s", "Press Escape to cancel.");
                return;
            }

            RecoverySession value = pending;
            api.user.set(client, value.username);
            api.password.set(client, value.password);
            api.host.set(null, value.host);
            api.port.setInt(null, value.port);
            // The client's own retry counter is reset before each automatic login.
            api.retryCounter.setInt(client, 0);
            attempts++;
            automatic = true;
            try {
                // automatic stays true for the whole call, so loginStarted keeps the session.
                api.login.invoke(client, value.username, value.password, false);
            } finally {
                automatic = false;
            }

            if (api.logged.getBoolean(null)) {
                pending = null;
            } else if (closing || cancelled || !retryable(response) || attempts >= 8) {
                clear();
            } else {
                // The next wait is DELAYS at index attempts - 1, held at the last entry; e.g. with
                // attempts at 3 the wait is DELAYS[2], 8 seconds.
                due = System.nanoTime() + DELAYS[Math.min(attempts - 1, DELAYS.length - 1)] * 1_000_000L;
            }
        } catch (Exception ignored) {
            // Any reflective or login failure stops recovery and returns the client to manual
            // login.
            automatic = false;
            clear();
            System.err.println("Automatic reconnect stopped; manual login remains available.");
        }
    }

    private static final class NativeAccess {
        final Field logged;
        final Field logoutTimer;
        final Field user;
        final Field password;
        final Field host;
        final Field port;
        final Field line1;
        final Field line2;
        final Field retryCounter;
        final Method login;

        NativeAccess(Class<?> type) throws ReflectiveOperationException {
            // getDeclaredField sees only fields declared on the client's own class; loggedIn,
            // serverHost and serverPort are used as static fields, with a null target.
            logged = field(type, "loggedIn");
            logoutTimer = field(type, "logoutTimer");
            user = field(type, "username");
            password = field(type, "password");
            host = field(type, "serverHost");
            port = field(type, "serverPort");
            line1 = field(type, "loginMessage1");
            line2 = field(type, "loginMessage2");
            retryCounter = field(type, "loginRetries");
            // login must be a public method taking (String, String, boolean); getMethod also finds
            // inherited ones.
            login = type.getMethod("login", String.class, String.class, boolean.class);
        }

        private static Field field(Class<?> type, String name) throws ReflectiveOperationException {
            Field value = type.getDeclaredField(name);
            value.setAccessible(true);
            return value;
        }

        void message(Object client, String primary, String secondary) throws IllegalAccessException {
            line1.set(client, primary);
            line2.set(client, secondary);
        }
    }
}
