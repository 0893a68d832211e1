/*
 * Checks a static cache directory against a manifest bundled on the classpath. The manifest is
 * trusted only after its SHA256withRSA signature verifies with the bundled public key. Each entry
 * lists a relative path, a lowercase SHA-256 hex digest and a byte size. Each listed file must be
 * a regular file under the root, with no link or special file along its path, and must match the
 * size and hash. The root is then walked, and unlisted files in fixed static locations are
 * rejected. Every failure throws.
 */
package com.midavik.security;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Stream;

/** Verifies the static cache against a packaged, RSA-signed manifest. */
public final class VerifiedCache {
    private static byte[] resource(String name, int limit) throws IOException {
        // Reads the whole resource, throwing if it is absent or over the limit. The check runs
        // before each write, so the buffer never exceeds the limit.
        try (InputStream in = VerifiedCache.class.getResourceAsStream("/" + name)) {
            if (in == null) throw new IOException("Missing cache trust resource");
            var output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                if (output.size() + read > limit) throw new IOException("Cache trust resource too large");
                output.write(buffer, 0, read);
            }
            return output.toByteArray();
        }
    }

    public static void check(Path root) throws Exception {
        byte[] manifestBytes = resource("cache.manifest", 1 << 16);
        byte[] signature = resource("cache.sig", 1024);
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(resource("release-public.der", 4096)));
        var verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(key);
        verifier.update(manifestBytes);
        // The signature is verified over the raw bytes before any line is parsed.
        if (!verifier.verify(signature)) throw new SecurityException("Cache signature rejected");

        // Resolving the root's real path makes the later startsWith and relativize comparisons
        // work on real paths.
        Path normalRoot = root.toRealPath();
        Set<String> listed = new HashSet<>();
        int entries = 0;
        // Trailing empty lines are dropped by split. A blank line in the middle gives one field
        // and is rejected.
        var lines = new String(manifestBytes, StandardCharsets.UTF_8).split("\n");
        if (lines.length < 2 || !lines[0].equals("MIDAVIK-CACHE-1")) {
            throw new SecurityException("Cache manifest format");
        }
        for (int i = 1; i < lines.length; i++) {
            var fields = lines[i].split(" ", -1);
            // Entries must have exactly three fields and a relative slash-separated path with no
            // empty segment or "..". Keys are deduplicated in lower case, so "A.dat" and "a.dat"
            // cannot both appear. At most 512 entries are allowed.
            if (fields.length != 3 || !fields[0].matches("[A-Za-z0-9_.-]+(?:/[A-Za-z0-9_.-]+)*")
                    || fields[0].contains("..") || !listed.add(fields[0].toLowerCase(Locale.ROOT))
                    || !fields[1].matches("[a-f0-9]{64}") || ++entries > 512) {
                throw new SecurityException("Unsafe cache manifest");
            }
            long expectedSize = Long.parseLong(fields[2]);
            // Sizes must be between 0 and 512 MiB (536870912 bytes); a non-numeric size throws
            // NumberFormatException.
            if (expectedSize < 0 || expectedSize > 512L << 20) {
                throw new SecurityException("Cache size bound");
            }
            Path path = normalRoot.resolve(fields[0]);
            // Checks every component from the file up to the root without following links. A
            // missing component makes readAttributes throw.
            for (Path walk = path; walk != null && !walk.equals(normalRoot); walk = walk.getParent()) {
                if (Files.isSymbolicLink(walk)
                        || Files.readAttributes(walk, BasicFileAttributes.class,
                        LinkOption.NOFOLLOW_LINKS).isOther()) {
                    throw new SecurityException("Cache link rejected");
                }
            }
            // Requires the real path to stay under the root and the size to match before hashing.
            if (!Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS)
                    || !path.toRealPath().startsWith(normalRoot)
                    || Files.size(path) != expectedSize) {
                throw new SecurityException("Cache artifact missing or resized: " + fields[0]);
            }
            var digest = MessageDigest.getInstance("SHA-256");
            try (InputStream in = Files.newInputStream(path)) {
                byte[] buffer = new byte[65536];
                long hashed = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    hashed += read;
                    // Counting the bytes catches a file that grows or shrinks between the size
                    // check and the end of hashing.
                    if (hashed > expectedSize) throw new SecurityException("Cache changed during verification");
                    digest.update(buffer, 0, read);
                }
                if (hashed != expectedSize) throw new SecurityException("Cache truncated");
            }
            var actual = new StringBuilder();
            // Lowercase two-digit hex, to match the manifest's digest format.
            for (byte b : digest.digest()) actual.append(String.format("%02x", b & 0xff));
            if (!actual.toString().equals(fields[1])) {
                throw new SecurityException("Cache hash rejected: " + fields[0]);
            }
        }
        // Reject unlisted files in the static cache locations.
        try (Stream<Path> walk = Files.walk(normalRoot)) {
            for (Iterator<Path> it = walk.iterator(); it.hasNext();) {
                Path item = it.next();
                // Separators become '/' so Windows paths match the manifest keys.
                // Lower case, so the names below also match on case-insensitive filesystems.
                String relative = normalRoot.relativize(item).toString().replace('\\', '/')
                        .toLowerCase(Locale.ROOT);
                // Keys are compared in lower case against the lowercased listed set.
                // "Resources/Foo.png" becomes "resources/foo.png", and the root itself relativizes
                // to "" and matches nothing.
                if ((relative.startsWith("main_file_") || relative.startsWith("resources/")
                        || relative.equals("cacheversion22.dat")
                        || relative.equals("background.png") || relative.equals("background2.png"))
                        && !Files.isDirectory(item,
                        LinkOption.NOFOLLOW_LINKS)
                        && !listed.contains(relative)) {
                    throw new SecurityException("Unlisted static cache asset");
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        check(Paths.get(args[0]));
        // Reached only if check returned without throwing.
        System.out.println("PASS authenticated static cache");
    }
}
