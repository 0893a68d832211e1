/*
 * Runs the packaged client jar as a child process and may relaunch it after an unexpected exit,
 * giving the new child the last session it reported. start builds the command from this JVM's java
 * binary, JVM options and jar path. For each launch, run passes a fresh random token and a
 * loopback port through environment variables. The child connects back, proves the token, receives
 * any saved session, then sends events that set, clear or end the session. A relaunch needs an
 * attached child, no announced exit and a live session, and repeated crashes within ten minutes
 * stop it.
 */
package com.velvitro.launcher;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class RecoverySupervisor {
    static final String PORT = "VELVITRO_RECOVERY_PORT";
    static final String TOKEN = "VELVITRO_RECOVERY_TOKEN";

    private RecoverySupervisor() {
    }

    public static boolean start(String[] args) throws Exception {
        // Returns false so the caller starts normally when it is itself a supervised child, marked
        // by PORT, or when arguments were given.
        if (System.getenv(PORT) != null || args.length > 0) {
            return false;
        }
        Path java = Paths.get(System.getProperty("java.home"), "bin")
                .resolve(System.getProperty("os.name").toLowerCase(Locale.ROOT).startsWith("windows") ? "javaw.exe" : "java");
        List<String> command = new ArrayList<>();
        command.add(java.toString());
        // Copies this process's JVM options, such as heap flags, so the child starts with the same
        // settings.
        command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        Path jar = Paths.get(RecoverySupervisor.class.getProtectionDomain()
                .getCodeSource().getLocation().toURI()).toAbsolutePath();
        // When running from a classes directory the code source is not a regular file, so there is
        // no jar to relaunch.
        if (!Files.isRegularFile(jar)) {
            throw new IOException("Recovery requires the packaged VelviTro client");
        }
        command.add("-jar");
        command.add(jar.toString());

        // Blocks for the whole supervised run, across every relaunch.
        int exit = run(command);
        if (exit != 0) {
            throw new IOException("VelviTro client stopped with exit code " + exit + "; see the client log.");
        }
        return true;
    }

    static int run(List<String> command) throws Exception {
        // Outlives each child; this is what gets replayed to the next launch.
        RecoverySession session = null;
        Deque<Long> crashTimes = new ArrayDeque<>();
        // One loopback server on an ephemeral port with a backlog of 1, plus one profile pin,
        // serve every launch, so the pin keeps its first slot until run returns.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
             RecoveryProfilePin pin = new RecoveryProfilePin()) {
            // A 250 ms accept timeout lets the loop recheck whether the child is alive and whether
            // the two-minute deadline has passed.
            server.setSoTimeout(250);
            while (true) {
                byte[] rawToken = new byte[32];
                // A new token for each launch stops an earlier child's token from attaching to a
                // later launch.
                new SecureRandom().nextBytes(rawToken);
                String token = Base64.getEncoder().encodeToString(rawToken);
                ProcessBuilder builder = new ProcessBuilder(command).inheritIO();
                builder.environment().put(PORT, Integer.toString(server.getLocalPort()));
                builder.environment().put(TOKEN, token);
                Process process = builder.start();
                boolean calmExit = false;
                boolean attached = false;
                long launchedAt = System.nanoTime();
                while (process.isAlive() && !attached && System.nanoTime() - launchedAt < Duration.ofMinutes(2).toNanos()) {
                    try {
                        try (Socket socket = server.accept()) {
                            socket.setSoTimeout(5000);
                            socket.setTcpNoDelay(true);
                            DataInputStream in = new DataInputStream(socket.getInputStream());
                            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                            // readUTF runs under a 5 s timeout, so a silent connection cannot
                            // stall the loop, and the comparison takes constant time.
                            byte[] actual = in.readUTF().getBytes("UTF-8");
                            byte[] expected = token.getBytes("UTF-8");
                            if (!MessageDigest.isEqual(expected, actual)) {
                                // Leaving the block closes the socket, and the loop waits for
                                // another connection.
                                continue;
                            }
                            attached = true;
                            // Replies with a flag and then, if set, the session fields.
                            out.writeBoolean(session != null);
                            if (session != null) {
                                session.write(out);
                            }
                            out.flush();
                            // With no timeout the child may stay connected for its whole run
                            // without sending anything.
                            socket.setSoTimeout(0);
                            // Events are read until the client closes the connection.
                            while (true) {
                                int event = in.readUnsignedByte();
                                if (event == 1) {
                                    RecoverySession created = RecoverySession.read(in);
                                    Path profile = RecoveryProfilePin.profile(
                                            Paths.get(System.getProperty("user.home"), "VelviTro-live-v35"), created.slot);
                                    // A session is kept only if its profile can be pinned; with
                                    // slot 2 pinned, a session for slot 4 fails acquire and clears
                                    // the session.
                                    session = pin.acquire(profile, created.slot) ? created : null;
                                } else if (event == 2) {
                                    session = null;
                                } else if (event == 3) {
                                    session = null;
                                    calmExit = true;
                                } else {
                                    // End of stream, a read failure or an unknown event all leave
                                    // through the IOException catch, and because attached is set
                                    // the wait loop ends.
                                    throw new IOException("Unknown recovery event");
                                }
                            }
                        }
                    } catch (SocketTimeoutException ex) {
                    } catch (IOException ex) {
                    }
                }
                // Once the connection ends, the child has 5 s to exit; if it is still running, the
                // session is dropped, so its later exit is not relaunched.
                if (attached && process.isAlive() && !process.waitFor(5, TimeUnit.SECONDS)) {
                    session = null;
                }
                process.waitFor();
                // Returns the child's exit code with no relaunch after an announced exit, with no
                // session, or if the child never attached within two minutes.
                if (calmExit || session == null || !attached) {
                    return process.exitValue();
                }
                long nowAt = System.nanoTime();
                // Drops crashes older than ten minutes; with crashes at 0, 4 and 9 minutes, a
                // crash at 11 minutes removes the first, leaves two, and relaunches.
                while (!crashTimes.isEmpty() && nowAt - crashTimes.peekFirst() > Duration.ofMinutes(10).toNanos()) {
                    crashTimes.removeFirst();
                }
                // Three recent crashes already recorded means the current one is at least the
                // fourth in ten minutes.
                if (crashTimes.size() >= 3) {
                    System.err.println("VelviTro automatic recovery stopped after repeated crashes. Open the launcher to try again.");
                    return 1;
                }
                crashTimes.addLast(nowAt);
                System.err.println("VelviTro closed unexpectedly; reopening the same character.");
                Thread.sleep(3000);
            }
        }
    }
}
