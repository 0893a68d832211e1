/*
 * Runs CacheBootstrap --repair as a headless child JVM, with its home and cache directory under a
 * temp folder, and checks the exit code and output. One test fills the cache from a local import
 * directory. The other serves the stub cache files from a loopback HttpServer, keyed by their
 * SHA-256. It then goes through a fresh install, one damaged file, corrupted downloads and a
 * non-HTTPS base. The server's request counter shows how many files each run fetched.
 */
package com.velvitro.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CacheBootstrapTest {
  @TempDir Path home;

  /** Runs {@code CacheBootstrap --repair} as its own process; returns the exit code, a space and the output. */
  private String repair(String... properties) throws Exception {
    // Properties from the caller follow the fixed ones and come before -cp and the main class, so
    // the child receives them as JVM options.
    List<String> command = new ArrayList<>(List.of(
        Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-Djava.awt.headless=true",
        "-Duser.home=" + home, "-Dvelvitro.cache.dir=" + home.resolve("game")));
    command.addAll(List.of(properties));
    command.addAll(List.of("-cp", Paths.get(CacheBootstrap.class.getProtectionDomain().getCodeSource()
        .getLocation().toURI()).toString(), CacheBootstrap.class.getName(), "--repair"));
    // The child's working directory is also the temp home, so any relative paths it uses resolve
    // there.
    Process process = new ProcessBuilder(command).directory(home.toFile()).redirectErrorStream(true).start();
    String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    return process.waitFor() + " " + output;
  }

  @Test
  void importFillsNewCacheWithoutNetwork() throws Exception {
    String output = repair("-Dvelvitro.cache.import=" + Paths.get("stubs", "cache").toAbsolutePath());
    // The import alone must leave all 14 managed files verified, without any base URL being set.
    assertTrue(output.startsWith("0 ") && output.contains("All 14 managed files verified"), output);
  }

  @Test
  void downloadsRepairsOneChunkAndRefusesBadSources() throws Exception {
    Map<String, byte[]> objects = new HashMap<>();
    try (var files = Files.list(Paths.get("stubs", "cache"))) {
      for (Path file : files.toList()) {
        byte[] data = Files.readAllBytes(file);
        // Each object is served at "/" plus the lowercase hex SHA-256 of its bytes plus ".bin".
        objects.put("/" + HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data)) + ".bin", data);
      }
    }
    AtomicInteger requests = new AtomicInteger();
    AtomicBoolean damaged = new AtomicBoolean();
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", exchange -> {
      requests.incrementAndGet();
      // An unknown path gets an empty body. clone() keeps the damage toggle below from changing
      // the stored bytes.
      byte[] body = objects.getOrDefault(exchange.getRequestURI().getPath(), new byte[0]).clone();
      if (damaged.get()) body[0] ^= 1;
      // A length of -1 tells HttpServer that the 404 reply has no body.
      exchange.sendResponseHeaders(body.length == 0 ? 404 : 200, body.length == 0 ? -1 : body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    try {
      String base = "-Dvelvitro.cache.base=http://127.0.0.1:" + server.getAddress().getPort() + "/";
      String output = repair(base);
      assertTrue(output.startsWith("0 ") && output.contains("All 14 managed files verified"), output);
      // The first run fetches each of the 14 files once.
      assertEquals(14, requests.get());

      Path data = home.resolve("game").resolve("main_file_cache.dat");
      byte[] bytes = Files.readAllBytes(data);
      // One flipped bit in main_file_cache.dat should cost exactly one more request, which makes
      // 15.
      bytes[600] ^= 1;
      Files.write(data, bytes);
      output = repair(base);
      // Splitting on the phrase gives two parts only if it occurs once, so the repair names the
      // damaged file and nothing else.
      assertTrue(output.startsWith("0 ") && output.split("Installing or repairing").length == 2
          && output.contains("Installing or repairing main_file_cache.dat"), output);
      assertEquals(15, requests.get());

      // The file is damaged again, and the server now flips the first byte of every body. The
      // fetched object no longer matches its digest, and the run exits with 1.
      Files.write(data, bytes);
      damaged.set(true);
      output = repair(base);
      assertTrue(output.startsWith("1 ") && output.contains("Cache object SHA-256 mismatch"), output);

      // An http base is rejected with the HTTPS message, so the run exits with 1.
      output = repair("-Dvelvitro.cache.base=http://cache.velvitro.invalid/");
      assertTrue(output.startsWith("1 ") && output.contains("Cache downloads require HTTPS"), output);
    } finally {
      server.stop(0);
    }
  }
}
