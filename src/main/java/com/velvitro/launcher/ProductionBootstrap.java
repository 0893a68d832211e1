/*
 * Starts the client. If the supervisor does not take over, it connects to recovery, claims a
 * profile, points user.home and the cache properties at that profile, extracts the embedded
 * resources/ entries listed in /cache.manifest into the cache, verifies the cache and hands off to
 * the desktop Bootstrap. The --cache-path, --repair and --verify-cache arguments stop at earlier
 * points.
 */
package com.velvitro.launcher;

import com.midavik.desktop.Bootstrap;
import com.midavik.security.VerifiedCache;

import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import javax.swing.JOptionPane;

public final class ProductionBootstrap {
    public static void main(String[] args) throws Throwable {
        // A true result ends this process's work here.
        if (RecoverySupervisor.start(args)) {
            return;
        }

        // Runs before profile selection because a retained session sets velvitro.recovery.slot,
        // which select() reads.
        RecoveryClient.connect();

        String userHome = System.getProperty("user.home");
        Path base = Paths.get(userHome, "VelviTro-live-v35");
        final Path profile;

        try {
            profile = ClientProfiles.select(base);
        } catch (IOException failure) {
            if (!GraphicsEnvironment.isHeadless()) {
                JOptionPane.showMessageDialog(null, failure.getMessage(),
                        "VelviTro", JOptionPane.INFORMATION_MESSAGE);
            }
            throw failure;
        }

        if (Files.isSymbolicLink(profile)) {
            throw new SecurityException("Profile link");
        }

        // user.home is redirected before diagnostics are installed, so the logs folder is created
        // inside the chosen profile.
        System.setProperty("user.home", profile.toString());
        ClientDiagnostics.install();

        System.setProperty("velvitro.cache.dir",
                profile.resolve("soulplaycache").toString());

        if (System.getProperty("velvitro.cache.import") == null) {
            // An import path that is already set takes priority; otherwise the base profile
            // imports from the old cache in the home directory, and other slots import from the
            // base profile's cache.
            Path original = profile.equals(base)
                    ? Paths.get(userHome, "soulplaycache")
                    : base.resolve("soulplaycache");

            System.setProperty("velvitro.cache.import", original.toString());
        }

        if (args.length > 0 && args[0].equals("--cache-path")) {
            System.out.println(CacheBootstrap.directory());
            return;
        }

        CacheBootstrap.prepare();
        Path cacheRoot = Paths.get(CacheBootstrap.directory()).toRealPath();
        Path target;
        try (BufferedReader manifest = new BufferedReader(new InputStreamReader(
                ProductionBootstrap.class.getResourceAsStream("/cache.manifest"), "UTF-8"))) {
            String line;
            // The first manifest line is skipped, and only the first space-separated field of each
            // later line is used as a path.
            manifest.readLine();
            while ((line = manifest.readLine()) != null) {
                String path = line.split(" ")[0];
                if (!path.startsWith("resources/")) {
                    continue;
                }

                target = cacheRoot.resolve(path);
                // Rejects entries that normalize to a location outside the cache root, e.g.
                // resources/../../x.
                if (!target.normalize().startsWith(cacheRoot)) {
                    throw new SecurityException("Cache path");
                }
                Path directory = cacheRoot;
                // Creates the parent directories one component at a time, so a link at any level
                // is refused before anything is written through it.
                for (Path part : cacheRoot.relativize(target.getParent())) {
                    directory = directory.resolve(part);
                    if (Files.isSymbolicLink(directory)) {
                        throw new SecurityException("Cache link");
                    }
                    Files.createDirectories(directory);
                }
                if (Files.isSymbolicLink(target)) {
                    throw new SecurityException("Cache link");
                }

                try (InputStream asset = ProductionBootstrap.class.getResourceAsStream(
                        "/production-cache/" + path)) {
                    if (asset == null) {
                        throw new IOException("Missing embedded asset");
                    }

                    // Embedded copies replace existing files, so the cache matches the packaged
                    // assets before verification.
                    Files.copy(asset, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }

        VerifiedCache.check(cacheRoot);
        if (args.length > 0 && (args[0].equals("--repair") || args[0].equals("--verify-cache"))) {
            return;
        }

        Bootstrap.main(args);
    }
}
