/*
 * Runs the game client in a child JVM and checks how it starts and stops. main is the child's
 * entry point: with no arguments it starts the game through Client.main, waits for ten loop
 * cycles, prints a marker, sends a window-closing event and prints a second marker only if it is
 * still alive ten seconds later. With an argument it embeds the client in a host frame and exits
 * by itself. run starts that child with this JVM's java binary, class path and a temporary
 * user.home, then returns its merged output for the tests to check, which are skipped without a
 * display.
 */
package com.midavik.desktop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.solvonex.client.Client;

import java.awt.GraphicsEnvironment;
import java.awt.event.WindowEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientLifecycleTest {
    /** The client process: starts the game, waits for its loop, then closes the window as a user does. */
    public static void main(String[] args) throws Exception {
        if (args.length > 0) { // the game started inside a host window, through initWithSize with no frame of its own
            Client.instance = new Client();
            JFrame host = new JFrame();
            host.add(Client.instance);
            host.setSize(800, 560);
            host.setVisible(true);
            Client.instance.initWithSize(Client.clientHeight, Client.clientWidth);
            while (Client.loopCycle < 10) Thread.sleep(20);
            System.out.println("LOOP RUNNING");
            System.exit(0);
        }
        // No-argument path: the game's own main builds its frame and starts the loop that advances
        // loopCycle.
        Client.main(new String[0]);
        while (Client.loopCycle < 10) Thread.sleep(20);
        System.out.println("LOOP RUNNING");
        JFrame frame = Client.instance.frame;
        // The close event is posted on the event thread, as a click on the close button would be,
        // so if closing exits the process the child dies during the sleep below.
        SwingUtilities.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
        // Ten seconds is the window for the exit; reaching the next line means closing the window
        // left the process running.
        Thread.sleep(10_000);
        System.out.println("STILL OPEN");
    }

    private static String run(Path home, String... args) throws Exception {
        // Same java binary and class path as the test JVM; user.home points at the temporary
        // folder so files the child writes under the home folder land there.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Duser.home=" + home, "-cp", System.getProperty("java.class.path"), ClientLifecycleTest.class.getName()));
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // The wait is bounded at 30 s and a hung child is killed, so a stuck game fails the
        // assertion below instead of hanging the build.
        boolean ended = process.waitFor(30, TimeUnit.SECONDS);
        if (!ended) process.destroyForcibly();
        assertTrue(ended, "the game process ended");
        String output = new String(process.getInputStream().readAllBytes());
        // The captured output is the failure message, so a non-zero exit shows what the child
        // printed.
        assertEquals(0, process.exitValue(), output);
        return output;
    }

    @Test
    void closingTheWindowStopsTheLoopAndExits(@TempDir Path home) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        String output = run(home);
        // Passes only if the loop ran, the process ended before the ten-second marker, and the
        // output has no "Client cleanup" text.
        assertTrue(output.contains("LOOP RUNNING") && !output.contains("STILL OPEN") && !output.contains("Client cleanup"), output);
    }

    @Test
    void theGameRunsInAHostWindowWithoutAFrameOfItsOwn(@TempDir Path home) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        assertTrue(run(home, "host").contains("LOOP RUNNING"));
    }
}
