/*
 * Runs LiveBootstrap with --verify-renderer in a separate JVM whose user.home is a temp directory,
 * then checks its exit code and output. The first test uses the packaged renderer archive and its
 * recorded SHA-256. It expects "original" as the default renderer and the module extracted under a
 * folder named by that digest. The second places a rebuilt archive ahead on the class path: the
 * archive's overall digest is correct, but one file inside it is altered, so the run must report a
 * per-file mismatch.
 */
package com.velvitro.hd;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LiveBootstrapTest {
  @TempDir Path home;

  /** Runs LiveBootstrap as its own process, {@code first} ahead on the class path; returns exit code and output. */
  private String run(String first, String flag) throws Exception {
    // Converts the code-source location of the compiled LiveBootstrap into a file-system path for
    // the child's class path.
    String classes = Paths.get(LiveBootstrap.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
    // user.home points at the temp directory so extracted files land there. When first is given,
    // it is searched before the compiled classes.
    Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
        "-Duser.home=" + home, "-cp", (first == null ? "" : first + File.pathSeparator) + classes, LiveBootstrap.class.getName(), flag)
        .redirectErrorStream(true).start();
    String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    // Prefixing the exit code lets assertions check it and the output together with startsWith.
    return process.waitFor() + " " + output;
  }

  @Test
  void verifyRendererExtractsVerifiedModule() throws Exception {
    // The expected digest comes from the packaged renderer.sha256 resource, trimmed of surrounding
    // whitespace.
    String digest = new String(LiveBootstrap.class.getResourceAsStream("/com/velvitro/hd/embedded/renderer.sha256")
        .readAllBytes(), StandardCharsets.US_ASCII).trim();
    String output = run(null, "--verify-renderer");
    assertTrue(output.startsWith("0 ") && output.contains("VELVITRO_GRAPHICS_VERIFIED=" + digest + "\n")
        && output.contains("VELVITRO_DEFAULT_RENDERER=original\nVELVITRO_MODERN_GRAPHICS_AVAILABLE=false\n"
        + "VELVITRO_MAX_HEAP="), output);
    // The extracted host.jar must sit under VelviTro-live-v35/graphics/, in a folder named by the
    // digest, inside the temp home.
    assertTrue(Files.isRegularFile(home.resolve("VelviTro-live-v35/graphics/" + digest + "/host.jar")));
  }

  @Test
  void rejectsArchiveNotMatchingItsInventory() throws Exception {
    Path embedded = Files.createDirectories(home.resolve("cp/com/velvitro/hd/embedded"));
    try (var files = Files.list(Paths.get("stubs", "graphics-module"));
        ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(embedded.resolve("renderer.zip")))) {
      for (Path file : files.toList()) {
        byte[] data = Files.readAllBytes(file);
        // Only host.jar has its last byte flipped; every other module file is zipped unchanged.
        if (file.endsWith("host.jar")) data[data.length - 1] ^= 1;
        zip.putNextEntry(new ZipEntry(file.getFileName().toString()));
        zip.write(data);
      }
    }
    byte[] archive = Files.readAllBytes(embedded.resolve("renderer.zip"));
    // The recorded digest is computed over the altered archive, so the whole-archive check passes
    // and only the comparison of host.jar against its expected checksum fails.
    Files.writeString(embedded.resolve("renderer.sha256"),
        HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(archive)));
    String output = run(home.resolve("cp").toString(), "--verify-renderer");
    assertTrue(output.startsWith("1 ") && output.contains("Graphics library checksum mismatch: host.jar"), output);
  }
}
