package com.midavik.desktop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.solvonex.client.Client;

import java.awt.GraphicsEnvironment;
import java.awt.event.WindowEvent;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientLifecycleTest {
    /** The client process: starts the game, waits for its loop, then closes the window as a user does. */
    public static void main(String[] args) throws Exception {
        Client.main(new String[0]);
        while (Client.loopCycle < 10) Thread.sleep(20);
        System.out.println("LOOP RUNNING");
        JFrame frame = Client.instance.frame;
        SwingUtilities.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
        Thread.sleep(10_000);
        System.out.println("STILL OPEN");
    }

    @Test
    void closingTheWindowStopsTheLoopAndExits(@TempDir Path home) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Duser.home=" + home, "-cp", System.getProperty("java.class.path"), ClientLifecycleTest.class.getName())
                .redirectErrorStream(true).start();
        assertTrue(process.waitFor(30, TimeUnit.SECONDS));
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(0, process.exitValue(), output);
        assertTrue(output.contains("LOOP RUNNING") && !output.contains("STILL OPEN") && !output.contains("Client cleanup"), output);
    }
}
