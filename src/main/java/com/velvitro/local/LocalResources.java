/*
 * Makes sure an asset file exists under a cache directory. In offline mode, the default, it copies
 * the file from a local bundle; otherwise it downloads it over HTTP or HTTPS. Either way it writes
 * a temporary file beside the target, then moves it into place. fetch logs IOExceptions and
 * runtime exceptions instead of throwing them, and records a timestamp under the url|file key, so
 * calls within 30 seconds are skipped. A success clears that record. The shared failure map is
 * guarded by synchronizing on it, and download progress is sent by reflection to a client class
 * when one is loaded.
 */
package com.velvitro.local;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

public final class LocalResources {
    private static final Logger LOG =
            Logger.getLogger(LocalResources.class.getName());
    // Access-ordered map that keeps the 64 most recently failed assets.
    private static final Map<String, Long> failures =
            new LinkedHashMap<String, Long>(64, 0.75f, true) {
                // Returning true after an insert evicts the least recently accessed key; the
                // lookups in fetch also count as access.
                protected boolean removeEldestEntry(Map.Entry<String, Long> eldest) {
                    return size() > 64;
                }
            };

    private LocalResources() {}

    private static void progress(int percent, String name) {
        try {
            // Passing false for initialize avoids running the class's static initializers; if the
            // class is absent, the catch below handles it.
            Class<?> client = Class.forName("com.solvonex.client.Client", false,
                    LocalResources.class.getClassLoader());
            Object instance = client.getField("instance").get(null);
            if (instance != null) {
                client.getMethod("drawProgress", int.class, String.class)
                        .invoke(instance, percent, "Updating " + name);
            }
        } catch (ReflectiveOperationException | LinkageError unavailable) {
            LOG.fine("Asset progress callback unavailable: " + unavailable.getClass().getSimpleName());
        }
    }

    private static boolean valid(Path target) {
        try {
            // A zero-length file counts as missing, so it gets replaced.
            return Files.isRegularFile(target) && Files.size(target) > 0;
        } catch (IOException ignored) {
            return false;
        }
    }

    private static int timeout(String name, int fallback) {
        // Clamps the system property to 50 to 30000 ms; 100000 becomes 30000 and 10 becomes 50,
        // and an unset or unparsable value uses the fallback.
        return Math.max(50, Math.min(30_000, Integer.getInteger(name, fallback)));
    }

    public static void fetch(String url, String file, String directory) {
        // The key combines url and file, so one file fetched from two urls is tracked twice.
        String failureKey = url + '|' + file;
        synchronized (failures) {
            Long previous = failures.get(failureKey);
            if (previous != null && System.nanoTime() - previous < TimeUnit.SECONDS.toNanos(30)) {
                return;
            }
        }
        Path temporary = null;
        HttpURLConnection connection = null;
        try {
            Path root = Paths.get(directory).toAbsolutePath().normalize();
            Path target = root.resolve(file).normalize();
            // Rejects names such as "../x" that normalize outside the root, and names that resolve
            // to the root itself.
            if (!target.startsWith(root) || target.equals(root)) {
                throw new IOException("Asset path leaves cache directory");
            }
            boolean exists = valid(target);
            // Offline stays on unless the property is set to something other than "true", because
            // parseBoolean treats any other text as false.
            if (Boolean.parseBoolean(System.getProperty("velvitro.assets.offline", "true"))) {
                if (exists) {
                    return;
                }
                Path bundleRoot = Paths.get(System.getProperty("velvitro.assets.bundle", "."))
                        .toAbsolutePath().normalize();
                Path bundled = bundleRoot.resolve(file).normalize();
                if (!bundled.startsWith(bundleRoot) || !valid(bundled)) {
                    throw new IOException("No local copy of asset " + file);
                }
                Files.createDirectories(target.getParent());
                // The temporary file is created in the target's own directory, so the final move
                // stays within one file system.
                temporary = Files.createTempFile(target.getParent(), "asset-", ".tmp");
                Files.copy(bundled, temporary, StandardCopyOption.REPLACE_EXISTING);
            } else {
                URL source = new URL(url);
                if (!source.getProtocol().equals("http") && !source.getProtocol().equals("https")) {
                    throw new IOException("Unsupported asset protocol");
                }
                connection = (HttpURLConnection) source.openConnection();
                connection.setConnectTimeout(timeout("velvitro.assets.connectTimeoutMs", 3000));
                connection.setReadTimeout(timeout("velvitro.assets.readTimeoutMs", 5000));
                connection.setRequestProperty("User-Agent", "VelviTro-Local/24");
                if (exists) {
                    // Makes the request conditional on the local copy's modification time.
                    connection.setIfModifiedSince(Files.getLastModifiedTime(target).toMillis());
                }
                int status = connection.getResponseCode();
                if (status == HttpURLConnection.HTTP_NOT_MODIFIED && exists) {
                    return;
                }
                if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("Asset HTTP status " + status);
                }
                long expected = connection.getContentLengthLong();
                long remoteTime = connection.getLastModified();
                // Keeps the local copy when the server's copy is not newer and its length matches
                // or is unknown.
                if (exists && remoteTime > 0
                        && remoteTime <= Files.getLastModifiedTime(target).toMillis()
                        && (expected < 0 || expected == Files.size(target))) {
                    return;
                }
                Files.createDirectories(target.getParent());
                temporary = Files.createTempFile(target.getParent(), "asset-", ".tmp");
                try (InputStream input = connection.getInputStream();
                     OutputStream output = Files.newOutputStream(temporary)) {
                    byte[] buffer = new byte[8192];
                    long received = 0;
                    long lastProgress = 0;
                    int read;
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                    received += read;
                    long now = System.nanoTime();
                    // Progress is reported at most every 100 ms and only when the length is known;
                    // 50,000 of 200,000 bytes reports 25.
                    if (expected > 0 && now - lastProgress > TimeUnit.MILLISECONDS.toNanos(100)) {
                        progress((int) Math.min(100, received * 100 / expected), file);
                        lastProgress = now;
                    }
                }
                // With an unknown length of -1, any non-empty body is accepted.
                if (received == 0 || expected >= 0 && received != expected) {
                    throw new IOException("Incomplete asset download");
                }
                }
                progress(100, file);
            }
            try {
                // Falls back to a plain replacing move when the file system cannot move
                // atomically.
                Files.move(temporary, target, StandardCopyOption.ATOMIC_MOVE,
                        StandardCopyOption.REPLACE_EXISTING);
            } catch (AtomicMoveNotSupportedException ignored) {
                Files.move(temporary, target, StandardCopyOption.REPLACE_EXISTING);
            }
            // Clearing the path stops the finally block from deleting the file that was just moved
            // into place.
            temporary = null;
            synchronized (failures) {
                failures.remove(failureKey);
            }
        } catch (IOException | RuntimeException ex) {
            synchronized (failures) {
                failures.put(failureKey, System.nanoTime());
            }
            LOG.warning("Asset refresh failed for " + file + ": " + ex.getMessage()
                    + ". Existing cache retained.");
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // Still set only when a step failed after the temporary file was created.
            if (temporary != null) {
                try { Files.deleteIfExists(temporary); } catch (IOException failure) {
                    LOG.warning("Cannot remove asset temporary file: " + failure.getMessage());
                }
            }
        }
    }
}
