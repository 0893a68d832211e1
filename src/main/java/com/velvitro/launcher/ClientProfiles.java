/*
 * Picks a profile directory for one slot under a base path and claims its cache. With
 * velvitro.recovery.slot unset or 0, it scans slots 1 to 10 for one that RecoveryProfilePin
 * reports available and whose cache CacheBootstrap.reserve accepts; a fixed slot from 1 to 10 is
 * tried alone and needs only the reservation.
 */
package com.velvitro.launcher;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** Reserves one isolated profile for each requested recovery slot. */
public final class ClientProfiles {
    private ClientProfiles() {
    }

    /** Chooses the first free profile and records its slot as the instance property. */
    public static Path select(Path base) throws IOException {
        // Rejects a base whose path or any ancestor is a symbolic link.
        Path boundary = base.toAbsolutePath();
        while (boundary != null) {
            if (Files.isSymbolicLink(boundary)) {
                throw new IOException("Profile directory link");
            }
            boundary = boundary.getParent();
        }

        int requested = Integer.getInteger("velvitro.recovery.slot", 0);

        if (requested < 0 || requested > 10) {
            throw new IOException("Invalid recovery profile slot");
        }

        int first = requested == 0 ? 1 : requested;
        int last = requested == 0 ? 10 : requested;
        for (int slot = first; slot <= last; slot++) {
            Path profile = RecoveryProfilePin.profile(base, slot);
            if ((requested == 0 && !RecoveryProfilePin.available(profile))
                    || !CacheBootstrap.reserve(profile.resolve("soulplaycache"))) {
                continue;
            }

            // Records which slot this process owns.
            System.setProperty("velvitro.instance", Integer.toString(slot));
            return profile;
        }

        // The message depends on whether a specific slot was requested.
        throw new IOException(requested == 0
                ? "Ten VelviTro clients are already open. Close one before opening another."
                : "This character's client profile is busy. Close the other client before reopening it.");
    }
}
