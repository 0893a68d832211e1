/*
 * Extracts the Windows native libraries bundled as classpath resources into a per-user directory
 * named after their combined hash. It checks every file byte for byte against the bundled copy,
 * then points JNA, LWJGL and JInput at that directory through system properties. configure must
 * succeed before discordPath, pinProperty or directory are called; until then they throw
 * SecurityException. The static directory field is the shared state: it is set only at the end of
 * a fully verified configure, and once it is non-null, later configure calls return at once.
 */
package com.midavik.security;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

public final class VerifiedNatives {
    /**
     * Real path of the verified install directory, or null until configure completes; written only
     * inside the synchronized configure.
     */
    private static Path directory;

    /**
     * The x64 file names; the x86 list in configure has the same length and order, and either list
     * supplies both the manifest entries and the only file names allowed in the install directory.
     */
    private static final String FILES[] = {
        "jnidispatch.dll",
        "discord-rpc.dll",
        "lwjgl64.dll",
        "OpenAL64.dll",
        "jinput-dx8_64.dll",
        "jinput-raw_64.dll",
        "jinput-wintab.dll"
    };

    /**
     * Returns the SHA-256 of data as 64 lowercase hex characters; masking with 255 turns a signed
     * byte such as -1 into 255, so it prints as "ff" rather than a sign-extended value.
     */
    private static String digest(byte data[]) throws Exception {
        StringBuilder out = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
            out.append(String.format("%02x", b & 255));
        }
        return out.toString();
    }

    /**
     * Reads a whole classpath resource into memory and fails with SecurityException if it is
     * absent.
     */
    private static byte[] resource(String name) throws Exception {
        try (InputStream input = VerifiedNatives.class.getResourceAsStream("/" + name)) {
            if (input == null) {
                throw new SecurityException("Missing signed native resource: " + name);
            }

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte buffer[] = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                // The check runs before each write, so the collected size never exceeds 4 MiB
                // (4194304 bytes), and a resource of exactly that size is accepted.
                if (out.size() + read > 4 * 1024 * 1024) {
                    throw new SecurityException("Native size limit");
                }
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
    }

    /**
     * Synchronized so that concurrent callers in one JVM install and verify only once; the early
     * return makes repeat calls cheap no-ops.
     */
    public static synchronized void configure() throws Exception {
        if (directory != null) {
            return;
        }

        String arch = System.getProperty("os.arch", "");
        // String.matches needs a whole-string match, so "amd64" or "x86_64" selects the x64 list
        // and "x86" or "i386" through "i686" selects the 32-bit list; any other value, or a
        // non-Windows OS name, is refused.
        boolean x64 = arch.matches("amd64|x86_64");
        if (!System.getProperty("os.name", "").startsWith("Windows")
                || !(x64 || arch.matches("x86|i[3-6]86"))) {
            throw new SecurityException("This distribution requires Windows x86 or x64");
        }

        String files[] = x64 ? FILES : new String[] {
            "jnidispatch.dll",
            "discord-rpc.dll",
            "lwjgl.dll",
            "OpenAL32.dll",
            "jinput-dx8.dll",
            "jinput-raw.dll",
            "jinput-wintab.dll"
        };

        // Home is resolved to its real path first, so the parent check below compares real paths
        // on both sides.
        Path home = Paths.get(System.getProperty("user.home")).toRealPath();
        Path base = home.resolve("midavik-natives");
        Files.createDirectories(base);
        // Refuses the base directory when it is a link, when its real location is not directly
        // inside home, or when it is something other than a regular file, directory or link.
        if (Files.isSymbolicLink(base)
                || base.toRealPath().getParent().equals(home) == false
                || Files.readAttributes(
                    base,
                    BasicFileAttributes.class,
                    LinkOption.NOFOLLOW_LINKS
                ).isOther()) {
            throw new SecurityException("Native directory link refused");
        }

        Map<String, byte[]> natives = new LinkedHashMap<>();
        StringBuilder manifest = new StringBuilder();
        for (String file : files) {
            String architecture = x64 ? "win32-x86-64" : "win32-x86";
            // Resource locations differ by library: jnidispatch comes from the JNA layout under
            // com/sun/jna/<arch>/, discord-rpc from <arch>/, and the rest from
            // resources/native/windows/ on x64 or from the classpath root on x86.
            byte data[] = resource(file.equals("jnidispatch.dll")
                ? "com/sun/jna/" + architecture + "/jnidispatch.dll"
                : file.equals("discord-rpc.dll")
                    ? architecture + "/discord-rpc.dll"
                    : x64 ? "resources/native/windows/" + file : file);
            natives.put(file, data);
            // Each manifest line is "name hex-digest\n" in list order, so any change to a file's
            // bytes, name or position yields a different install directory.
            manifest.append(file).append(' ').append(digest(data)).append('\n');
        }

        // The directory name is the first 24 hex characters (96 bits) of the manifest's hash, so
        // different bundles land in different directories and a matching existing one is reused
        // after verification.
        Path target = base.resolve(digest(
            manifest.toString().getBytes(StandardCharsets.US_ASCII)
        ).substring(0, 24));

        if (Files.exists(target, LinkOption.NOFOLLOW_LINKS) == false) {
            // Files are written into a hidden scratch directory inside base and then moved into
            // place in one atomic step, so target never appears half written.
            Path scratch = Files.createTempDirectory(base, ".native-");
            try {
                for (Map.Entry<String, byte[]> native_ : natives.entrySet()) {
                    Files.write(
                        scratch.resolve(native_.getKey()),
                        native_.getValue(),
                        StandardOpenOption.CREATE_NEW
                    );
                }
                // If another process created target first, the move fails with
                // FileAlreadyExistsException, which is swallowed; the checks below then verify
                // that other directory instead.
                try {
                    Files.move(
                        scratch,
                        target,
                        StandardCopyOption.ATOMIC_MOVE
                    );
                } catch (FileAlreadyExistsException ignored) {
                    // A concurrent writer finished first. Validate their result.
                }
            } finally {
                // After a successful move, scratch no longer exists; otherwise its files are
                // removed first, since Files.delete refuses a non-empty directory.
                if (Files.exists(scratch)) {
                    try (DirectoryStream<Path> children =
                            Files.newDirectoryStream(scratch)) {
                        for (Path child : children) {
                            Files.delete(child);
                        }
                    }
                    Files.delete(scratch);
                }
            }
        }

        // Verification runs whether target was just written or already existed: it must not be a
        // link or special file, and it must sit directly in base.
        if (Files.isSymbolicLink(target)
                || Files.readAttributes(
                    target,
                    BasicFileAttributes.class,
                    LinkOption.NOFOLLOW_LINKS
                ).isOther()
                || target.toRealPath().getParent().equals(base.toRealPath()) == false) {
            throw new SecurityException("Native install link refused");
        }

        // Any entry whose name is not in the expected list rejects the install.
        try (DirectoryStream<Path> children = Files.newDirectoryStream(target)) {
            for (Path child : children) {
                if (natives.containsKey(child.getFileName().toString()) == false) {
                    throw new SecurityException("Unlisted native file");
                }
            }
        }

        // Each expected file must be a regular file, not a link, located directly in target, with
        // the same size and bytes as the bundled resource; MessageDigest.isEqual compares the
        // arrays in time independent of where they differ.
        for (Map.Entry<String, byte[]> native_ : natives.entrySet()) {
            Path path = target.resolve(native_.getKey());
            if (Files.isRegularFile(
                    path,
                    LinkOption.NOFOLLOW_LINKS) == false
                    || Files.isSymbolicLink(path)
                    || path.toRealPath().getParent()
                        .equals(target.toRealPath()) == false
                    || Files.size(path) != native_.getValue().length
                    || MessageDigest.isEqual(
                        Files.readAllBytes(path),
                        native_.getValue()) == false) {
                throw new SecurityException("Native integrity mismatch: " + native_.getKey());
            }
        }

        // Directory is set only after every check passes; a throw above leaves it null, so a later
        // call tries again.
        directory = target.toRealPath();
        String path = directory.toString();
        System.setProperty("jna.boot.library.path", path);
        System.setProperty("jna.library.path", path);
        // These three flags stop JNA from loading its dispatch library from system paths, from
        // unpacking it out of the jar, or from searching the classpath, so only the verified
        // directory is used.
        System.setProperty("jna.nosys", "true");
        System.setProperty("jna.nounpack", "true");
        System.setProperty("jna.noclasspath", "true");
        System.setProperty("org.lwjgl.librarypath", path);
        System.setProperty("net.java.games.input.librarypath", path);
    }

    /**
     * Absolute path of the verified discord-rpc.dll.
     */
    public static String discordPath() {
        if (directory == null) {
            throw new SecurityException("Native verification required");
        }
        return directory.resolve("discord-rpc.dll").toString();
    }

    /**
     * Sets key and returns its previous value; the LWJGL library path key is always forced to the
     * verified directory, while any other key receives safePath unchanged.
     */
    public static String pinProperty(String key, String safePath) {
        if (directory == null) {
            throw new SecurityException("Native verification required");
        }
        return System.setProperty(
            key,
            key.equals("org.lwjgl.librarypath")
                ? directory.toString()
                : safePath
        );
    }

    public static Path directory() {
        if (directory == null) {
            throw new SecurityException("Native verification required");
        }
        return directory;
    }
}
