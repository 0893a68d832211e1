/*
 * Holds an exclusive operating-system lock on a ".recovery.lock" file inside a profile directory,
 * so only one holder uses that profile at a time. acquire rejects any path whose absolute form
 * passes through a symbolic link, creates the directory and tries a non-blocking lock; on failure
 * it closes the channel and returns false. While locked, later acquire calls keep the first lock
 * and only report whether the requested slot matches. close releases everything, and the pin can
 * then acquire again.
 */
package com.velvitro.launcher;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

final class RecoveryProfilePin implements AutoCloseable {
    private FileLock lock;
    private FileChannel channel;
    private int slot;

    static Path profile(Path profilesRoot, int slot) {
        // Slot 1 uses the root itself and other slots nest below it; for example, slot 3 gives
        // root/instances/client-3.
        return slot == 1 ? profilesRoot : profilesRoot.resolve("instances").resolve("client-" + slot);
    }

    static boolean available(Path profileRoot) throws IOException {
        // The probe releases the lock as soon as it returns, so true only means the profile was
        // free at that moment.
        try (RecoveryProfilePin probe = new RecoveryProfilePin()) {
            return probe.acquire(profileRoot, 1);
        }
    }

    boolean acquire(Path profileRoot, int requestedSlot) throws IOException {
        if (lock != null) {
            // A pin never moves its lock; pinned to slot 2, a request for slot 2 returns true and
            // one for slot 5 returns false, whatever path is passed.
            return slot == requestedSlot;
        }
        Path absolute = profileRoot.toAbsolutePath();
        // Checks the profile path and every ancestor, so a link anywhere in the chain is refused.
        for (Path link = absolute; link != null; link = link.getParent()) {
            if (Files.isSymbolicLink(link)) {
                throw new IOException("Recovery profile link");
            }
        }
        Files.createDirectories(profileRoot);
        Path lockPath = profileRoot.resolve(".recovery.lock");
        if (Files.isSymbolicLink(lockPath)) {
            throw new IOException("Recovery profile lock link");
        }
        channel = FileChannel.open(lockPath, StandardOpenOption.CREATE,
                StandardOpenOption.WRITE, LinkOption.NOFOLLOW_LINKS);
        try {
            lock = channel.tryLock();
        } catch (OverlappingFileLockException ex) {
            channel.close();
            channel = null;
            return false;
        }
        if (lock == null) {
            channel.close();
            channel = null;
            return false;
        }
        // The slot is recorded only after the lock succeeds, so a failed attempt leaves the pin
        // unlocked.
        slot = requestedSlot;
        return true;
    }

    public void close() throws IOException {
        if (lock != null) {
            lock.release();
        }
        if (channel != null) {
            channel.close();
        }
        // Nulling lets the pin lock again and makes a repeated close do nothing.
        lock = null;
        channel = null;
    }
}
