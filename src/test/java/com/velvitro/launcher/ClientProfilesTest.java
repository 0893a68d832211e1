/*
 * Checks ClientProfiles.select against a temp base directory. While a lock is held on
 * soulplaycache/.client.lock, select returns instances/client-2 and sets velvitro.instance to "2".
 * When velvitro.recovery.slot is "11", select throws an IOException. Both properties are cleared
 * afterwards so they do not leak into other tests.
 */
package com.velvitro.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientProfilesTest {
    @Test
    void busySlotMovesToTheNextAndInvalidSlotIsRefused(@TempDir Path base) throws Exception {
        Path firstCache = Files.createDirectories(base.resolve("soulplaycache"));
        // The lock is taken by this same JVM and held for the whole try block, so the first slot
        // counts as busy while select runs.
        try (FileChannel channel = FileChannel.open(firstCache.resolve(".client.lock"),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE);
             var held = channel.lock()) {
            assertEquals(base.resolve("instances").resolve("client-2"), ClientProfiles.select(base));
            assertEquals("2", System.getProperty("velvitro.instance"));
        } finally {
            System.clearProperty("velvitro.instance");
        }
        // Slot 11 is a value that select refuses, with the message checked below.
        System.setProperty("velvitro.recovery.slot", "11");
        try {
            assertEquals("Invalid recovery profile slot",
                    assertThrows(IOException.class, () -> ClientProfiles.select(base)).getMessage());
        } finally {
            System.clearProperty("velvitro.recovery.slot");
        }
    }
}
