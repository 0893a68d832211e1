/*
 * Starts the client: on 64-bit Windows with Java 17 or later it may first relaunch itself with a 2
 * GB heap, then unpacks an embedded graphics archive into a cache directory under the user's home
 * named by the archive's SHA-256, and finally hands control to a launcher class loaded by name. A
 * file lock serialises extraction, and each extraction goes to a staging directory that must pass
 * the same inventory check as a cached one before an atomic rename. The result is passed on only
 * through system properties. A preparation failure falls back to the original graphics unless a
 * verify flag was given.
 */
package com.velvitro.hd;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.lang.reflect.InvocationTargetException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class LiveBootstrap {
  /**
   * main calls this first, and it changes the Java2D UI scale only on Windows; other systems keep
   * their default.
   */
  static void configureDisplayScale() {
    if (System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("windows")) {
      System.setProperty("sun.java2d.uiScale", "1");
    }
  }

  private static boolean supported() {
    return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("windows")
        && System.getProperty("os.arch", "").equals("amd64")
        && javaVersion() >= 17;
  }

  /**
   * Pre-9 runtimes report "1.8", so the "1." prefix is dropped to give 8, while "17" parses
   * directly; a missing property counts as 8.
   */
  private static int javaVersion() {
    String value = System.getProperty("java.specification.version", "8");
    return Integer.parseInt(value.startsWith("1.") ? value.substring(2) : value);
  }

  /**
   * Checks the path and every ancestor up to the root; a component that does not exist yet is not
   * a link, so paths about to be created pass.
   */
  private static void safe(Path path) throws IOException {
    for (Path value = path; value != null; value = value.getParent()) {
      if (Files.isSymbolicLink(value)) {
        throw new IOException("Graphics module path contains a link");
      }
    }
  }

  /**
   * Reads to the end in 64 KiB chunks and returns 64 lowercase hex characters; the caller owns and
   * closes the stream.
   */
  private static String digest(InputStream input) throws Exception {
    MessageDigest md = MessageDigest.getInstance("SHA-256");
    byte[] buffer = new byte[1 << 16];
    int read;
    while ((read = input.read(buffer)) != -1) md.update(buffer, 0, read);
    StringBuilder hex = new StringBuilder();
    for (byte value : md.digest()) hex.append(String.format("%02x", value & 255));
    return hex.toString();
  }

  private static InputStream resource(String name) throws IOException {
    InputStream value =
        LiveBootstrap.class.getResourceAsStream("/com/velvitro/hd/embedded/" + name);
    if (value == null) throw new IOException("Missing graphics module resource");
    return value;
  }

  /**
   * Only relative names made of letters, digits, underscore, dot, slash and dash, with no ".." and
   * no leading slash, are accepted, so "lib/host.jar" passes while "../x" or "C:\x" is refused;
   * the normalised result must still lie under parent and contain no link.
   */
  private static Path child(Path parent, String name) throws IOException {
    if (!name.matches("[A-Za-z0-9_./-]+")
        || name.contains("..")
        || name.startsWith("/"))
      throw new IOException("Invalid graphics module path");
    Path value = parent.resolve(name).normalize();
    if (!value.startsWith(parent)) throw new IOException("Graphics module escaped its directory");
    safe(value);
    return value;
  }

  /**
   * The inventory must list 2 to 64 files including host.jar, each a regular non-link file whose
   * digest matches its lowercase hex entry; the inventory file itself is not hashed.
   */
  private static void verify(Path directory) throws Exception {
    safe(directory);
    Properties inventory = new Properties();
    try (InputStream input = Files.newInputStream(directory.resolve("sha256.properties"))) {
      inventory.load(input);
    }
    if (inventory.size() < 2 || inventory.size() > 64 || !inventory.containsKey("host.jar"))
      throw new IOException("Invalid graphics module inventory");
    for (String name : inventory.stringPropertyNames()) {
      Path file = child(directory, name);
      String expected = inventory.getProperty(name);
      if (!expected.matches("[a-f0-9]{64}")
          || !Files.isRegularFile(file, LinkOption.NOFOLLOW_LINKS))
        throw new IOException("Missing graphics library");
      try (InputStream input = Files.newInputStream(file)) {
        if (!expected.equals(digest(input)))
          throw new IOException("Graphics library checksum mismatch: " + name);
      }
    }
    // The tree may hold exactly two regular files beyond the listed ones, one of them
    // sha256.properties, so an inventory of 3 entries requires exactly 5 files.
    try (Stream<Path> values = Files.walk(directory)) {
      if (values.filter(path -> Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS)).count()
          != inventory.size() + 2) {
        throw new IOException("Unexpected graphics module files");
      }
    }
  }

  /**
   * Returns a verified module directory, reusing a cached one when it still checks out and
   * otherwise extracting the embedded archive again.
   */
  private static Path prepare() throws Exception {
    String expectedDigest;
    // The whole resource is read and trimmed so a trailing newline does not break the 64-character
    // hex check.
    try (InputStream digest = resource("renderer.sha256")) {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      byte[] buffer = new byte[128];
      int count;
      while ((count = digest.read(buffer)) != -1) bytes.write(buffer, 0, count);
      expectedDigest = new String(bytes.toByteArray(), "US-ASCII").trim();
    }
    if (!expectedDigest.matches("[a-f0-9]{64}"))
      throw new IOException("Invalid embedded graphics checksum");
    // Hashing the archive before extraction makes a damaged embedded zip fail early; the zip is
    // opened again later to extract it.
    try (InputStream archive = resource("renderer.zip")) {
      if (!expectedDigest.equals(digest(archive)))
        throw new IOException("Embedded graphics module is damaged");
    }
    Path home =
        Paths.get(System.getProperty("user.home"), "VelviTro-live-v35", "graphics")
            .toAbsolutePath()
            .normalize();
    safe(home);
    Files.createDirectories(home);
    // Naming the directory by the archive digest gives a different archive its own directory, and
    // the lock file is per digest as well.
    Path finalDirectory = home.resolve(expectedDigest);
    Path lockPath = home.resolve(expectedDigest + ".lock");
    safe(lockPath);
    // Serialises extraction between concurrently starting clients.
    try (FileChannel lockFile =
            FileChannel.open(
                lockPath, StandardOpenOption.CREATE, StandardOpenOption.WRITE);
        FileLock lock = lockFile.lock()) {
      // A cached directory that fails verification is renamed aside with a random suffix rather
      // than deleted, and extraction then starts fresh.
      if (Files.exists(finalDirectory)) {
        try {
          verify(finalDirectory);
          return finalDirectory;
        } catch (Exception verificationFailed) {
          safe(finalDirectory);
          Files.move(
              finalDirectory,
              home.resolve(expectedDigest + ".damaged-" + UUID.randomUUID()));
        }
      }
      // The random suffix keeps staging names distinct, so an abandoned staging directory never
      // collides with a new one.
      Path staging = home.resolve(expectedDigest + ".preparing-" + UUID.randomUUID());
      Files.createDirectory(staging);
      try {
        long total = 0;
        int files = 0;
        Set<String> names = new HashSet<>();
        try (ZipInputStream input = new ZipInputStream(resource("renderer.zip"))) {
          ZipEntry entry;
          while ((entry = input.getNextEntry()) != null) {
            // Directory entries are skipped because parent directories are created from each
            // file's own path.
            if (entry.isDirectory()) continue;
            // 66 is the 64-entry inventory maximum plus the two extra files verify allows; a
            // repeated entry name is rejected before anything is written.
            if (++files > 66 || !names.add(entry.getName()))
              throw new IOException("Invalid graphics archive inventory");
            Path output = child(staging, entry.getName());
            Files.createDirectories(output.getParent());
            long written = 0;
            try (OutputStream out =
                Files.newOutputStream(output, StandardOpenOption.CREATE_NEW)) {
              byte[] data = new byte[1 << 16];
              int count;
              while ((count = input.read(data)) != -1) {
                written += count;
                total += count;
                // 64L << 20 is 64 MiB per file and 128L << 20 is 128 MiB for the whole archive;
                // the check comes before the write, so the chunk that crosses a limit is never
                // written.
                if (written > 64L << 20 || total > 128L << 20)
                  throw new IOException("Graphics archive exceeds its size limit");
                out.write(data, 0, count);
              }
            }
          }
        }
        // Verifying before the atomic rename means the final name only ever refers to a complete
        // tree that has passed the check.
        verify(staging);
        Files.move(staging, finalDirectory, StandardCopyOption.ATOMIC_MOVE);
        return finalDirectory;
      } catch (Exception failure) {
        // Reverse order puts children before their parent directories so each delete finds an
        // empty directory; a cleanup error is attached as suppressed and the original failure is
        // rethrown.
        try (Stream<Path> values = Files.walk(staging)) {
          for (Path value : (Iterable<Path>) values.sorted(Comparator.reverseOrder())::iterator) {
            Files.deleteIfExists(value);
          }
        } catch (Exception cleanup) {
          failure.addSuppressed(cleanup);
        }
        throw failure;
      }
    }
  }

  public static void main(String[] args) throws Throwable {
    configureDisplayScale();
    // Verify modes print diagnostics and exit instead of launching, and graphics failures are
    // rethrown in these modes.
    boolean renderer = args.length > 0 && (args[0].equals("--verify-renderer") || args[0].equals("--verify-launch"));
    // Maintenance modes never relaunch; --verify-launch is a verify mode but not a maintenance
    // one, so it can still relaunch.
    boolean maintenance = args.length > 0 && (args[0].equals("--repair") || args[0].equals("--verify-cache") || args[0].equals("--cache-path") || args[0].equals("--verify-renderer"));
    // Relaunch with a larger heap when the current one is too small.
    if (supported() && !maintenance && Runtime.getRuntime().maxMemory() < (1536L<<20) && !Boolean.getBoolean("velvitro.runtime.relaunched")) {
      // The running jar's own location becomes the -jar target of the child process.
      Path source = Paths.get(LiveBootstrap.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toAbsolutePath();
      List<String> relaunch = new ArrayList<>();
      relaunch.add(Paths.get(System.getProperty("java.home"), "bin", "javaw.exe").toString());
      // Existing JVM options are kept except heap sizes, which would otherwise conflict with the
      // new -Xmx2048m; the relaunched flag stops the child from relaunching again even if its heap
      // is still below 1536 MiB.
      for (String value : ManagementFactory.getRuntimeMXBean().getInputArguments()) if (!value.startsWith("-Xmx") && !value.startsWith("-Xms")) relaunch.add(value);
      relaunch.add("-Xmx2048m"); relaunch.add("-Dvelvitro.runtime.relaunched=true"); relaunch.add("-jar"); relaunch.add(source.toString());
      Collections.addAll(relaunch, args);
      // The parent blocks until the child exits, shares its console streams, and turns a non-zero
      // exit code into an exception.
      int code = new ProcessBuilder(relaunch).inheritIO().start().waitFor();
      if (code != 0) throw new IOException("VelviTro runtime exited with code " + code);
      return;
    }
    // These defaults are set before preparation, so any failure leaves the modules marked
    // unavailable.
    System.setProperty("velvitro.hd.enabled", "false");
    System.setProperty("velvitro.gpu.enabled", "false");
    System.setProperty("velvitro.renderer.originalDefault", "true");
    System.setProperty("velvitro.hd.available", "false");
    // Preparation also runs on unsupported platforms in verify modes, but the path and
    // availability properties are set only on supported ones.
    if (supported() || renderer) try {
      Path modules = prepare();
      if (supported()) {
        System.setProperty("velvitro.hd.path", modules.toString());
        System.setProperty("velvitro.hd.available", "true");
      }
      // The printed file name is the archive digest, since that names the directory.
      System.out.println("VELVITRO_GRAPHICS_VERIFIED=" + modules.getFileName());
    } catch (Exception optionalFailure) {
      if (renderer) throw optionalFailure;
      System.err.println("Optional graphics modules unavailable; original graphics selected: " + optionalFailure);
    }
    if (renderer) {
      System.out.println("VELVITRO_DEFAULT_RENDERER=original");
      System.out.println("VELVITRO_MODERN_GRAPHICS_AVAILABLE=" + V35HdControls.available());
      System.out.println("VELVITRO_MAX_HEAP=" + Runtime.getRuntime().maxMemory());
      return;
    }
    try {
      // The launcher is found by name at run time, and the InvocationTargetException is unwrapped
      // so callers see the launcher's own exception.
      Class.forName("com.velvitro.launcher.ProductionBootstrap")
          .getMethod("main", String[].class)
          .invoke(null, (Object) args);
    } catch (InvocationTargetException failure) {
      throw failure.getCause();
    }
  }
}
