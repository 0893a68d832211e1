/*
 * Starts the launcher chain in a headless child JVM. The child's main calls
 * WindowsPlatformAgent.premain and then ProductionBootstrap.main with --play, and afterwards
 * always prints a line holding a password and an sso token. The test expects the child to exit
 * non-zero with a HeadlessException from Client.main, which shows the steps before the game ran.
 * The first log file under VelviTro-live-v35/logs must show the password as [REDACTED] and contain
 * neither secret.
 */
package com.velvitro.launcher;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.midavik.security.WindowsPlatformAgent;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartChainTest {
    /** The started program, as the jar's agent and an argument start it, with a secret in its output. */
    public static void main(String[] args) throws Throwable {
        WindowsPlatformAgent.premain(null);
        try {
            ProductionBootstrap.main(new String[] {"--play"});
        } finally {
            // Printed in finally so the secret line is written even though the game start throws.
            System.out.println("login password=hunter2 with sso_abcdefghijklmnopqrstuv");
        }
    }

    @Test
    void headlessStartPassesEveryCheckUpToTheGameAndRedactsItsLog(@TempDir Path home) throws Exception {
        // velvitro.cache.import points at the stub cache so the cache can be filled from local
        // files.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djava.awt.headless=true", "-Duser.home=" + home,
                "-Dvelvitro.cache.import=" + Path.of("stubs", "cache").toAbsolutePath(),
                "-cp", System.getProperty("java.class.path"), StartChainTest.class.getName())
                .redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        // The wait is bounded at 60 seconds, and a timeout fails the assertion.
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        assertNotEquals(0, process.exitValue());
        assertTrue(output.contains("java.awt.HeadlessException") && output.contains("at com.solvonex.client.Client.main"), output);
        // Logs are looked for in the temp home, so they come from this run only.
        try (Stream<Path> logs = Files.list(home.resolve("VelviTro-live-v35").resolve("logs"))) {
            String log = Files.readString(logs.findFirst().orElseThrow());
            assertTrue(log.contains("password=[REDACTED]") && !log.contains("hunter2") && !log.contains("sso_abc"), log);
        }
    }
}
