/*
 * Runs RecoverySupervisor.run with this class's main as the supervised child. Each child connects
 * to the port named in one environment variable and sends the token from another. It reads whether
 * a saved login was offered and appends N or S to a launches file. It then sends back a
 * RecoverySession and halts with code 1. The test expects run to return 1 after four launches: the
 * first without a saved login and the other three with one.
 */
package com.velvitro.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RecoverySupervisorTest {
    /** The supervised child: notes whether it was handed a saved login, retains one, then crashes. */
    public static void main(String[] args) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", Integer.parseInt(System.getenv(RecoverySupervisor.PORT)))) {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeUTF(System.getenv(RecoverySupervisor.TOKEN));
            out.flush();
            boolean saved = new DataInputStream(socket.getInputStream()).readBoolean();
            // CREATE with APPEND lets each launch add one letter to the same file, so the file
            // keeps the order of launches.
            Files.writeString(Path.of(args[0]), saved ? "S" : "N", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            out.writeByte(1);
            new RecoverySession(1, "alice", "secret", "127.0.0.1", 43594).write(out);
            out.flush();
            // halt ends the JVM at once with code 1 and skips shutdown hooks, so the supervisor
            // sees a crash.
            Runtime.getRuntime().halt(1);
        }
    }

    @Test
    void crashedChildReopensWithItsLoginUntilRepeatedCrashesStopRecovery(@TempDir Path home) throws Exception {
        // user.home points at the temp directory while run executes, and the previous value is
        // restored afterwards.
        String previous = System.setProperty("user.home", home.toString());
        try {
            Path launches = home.resolve("launches");
            // The child reuses this JVM's class path, so it can load both this test class and the
            // launcher classes.
            List<String> child = List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                    "-cp", System.getProperty("java.class.path"), RecoverySupervisorTest.class.getName(), launches.toString());
            assertEquals(1, RecoverySupervisor.run(child));
            assertEquals("NSSS", Files.readString(launches));
        } finally {
            System.setProperty("user.home", previous);
        }
    }
}
