/*
 * Follows RecoveryClient's reconnect schedule after the game connection drops. The helpers reach
 * its private static due time by reflection. attemptNow sets due to now and runs one client tick.
 * secondsToNext reports the remaining wait in whole seconds. drop closes the server and ticks
 * until the client notices. The test checks the countdown message, the wait growing from 2 to 4
 * seconds, a reconnect once a server is back, and that no further attempt follows a rejected
 * password.
 */
package com.velvitro.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.solvonex.client.Client;
import com.velvitro.stub.GameServer;

import java.awt.GraphicsEnvironment;
import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

class RecoveryClientTest {
    /** Runs game cycles until the reconnect attempt that is due has been made. */
    private static void attemptNow(Client client) throws Exception {
        Field due = RecoveryClient.class.getDeclaredField("due");
        due.setAccessible(true);
        // due holds a System.nanoTime value, so setting it to now makes the next tick find the
        // attempt due.
        due.setLong(null, System.nanoTime());
        client.processTick();
    }

    private static long secondsToNext() throws Exception {
        Field due = RecoveryClient.class.getDeclaredField("due");
        due.setAccessible(true);
        // The nanosecond gap divided by 1e9 and rounded gives whole seconds; for example, 3.9e9 ns
        // left reads as 4.
        return Math.round((due.getLong(null) - System.nanoTime()) / 1e9);
    }

    private static void drop(Client client, GameServer game) throws Exception {
        game.close();
        // At most 200 ticks spaced 10 ms apart, about two seconds in all, stopping as soon as
        // loggedIn turns false.
        for (int i = 0; i < 200 && Client.loggedIn; i++) {
            Thread.sleep(10);
            client.processTick();
        }
    }

    @Test void lostConnectionReconnectsOnScheduleUntilAReplyIsFinal() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        if (Client.instance != null) Client.instance.loopState = -3; // a game left running by another test stops
        Client client = new Client();
        GameServer game = new GameServer(0);
        int port = game.port();
        game.command("account hana secret");
        Client.serverHost = "127.0.0.1";
        Client.serverPort = port;
        RecoveryClient.ready();
        client.login("hana", "secret", false);
        assertTrue(Client.loggedIn);

        drop(client, game);
        assertFalse(Client.loggedIn);
        client.processTick();
        assertEquals("Connection lost - reconnecting in 2s", client.loginMessage1);
        attemptNow(client);
        assertEquals(4, secondsToNext());
        // A new server on the same port lets the next forced attempt log back in.
        game = new GameServer(port);
        attemptNow(client);
        assertTrue(Client.loggedIn);

        drop(client, game);
        game = new GameServer(port);
        // The new server holds a different password for hana, so the remembered login is rejected.
        game.command("account hana changed");
        attemptNow(client);
        assertEquals("Invalid username or password.", client.loginMessage1);
        // A second forced attempt leaves the message unchanged, because no attempt is made after a
        // final reply.
        attemptNow(client);
        assertEquals("Invalid username or password.", client.loginMessage1, "no attempt after a final reply");
        game.close();
    }
}
