/*
 * Checks CachePreflight on a temp copy of the stub cache plus an empty cacheVersion22.dat. main
 * accepts the directory as its one argument and refuses an empty argument list. check rejects
 * index 3 once main_file_cache.idx3 is replaced by three bytes.
 */
package com.velvitro.local;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CachePreflightTest {
  @Test
  void passesOnPreparedCacheAndRejectsTruncatedIndex(@TempDir Path cache) throws Exception {
    try (var files = Files.list(Paths.get("stubs", "cache"))) {
      for (Path file : files.toList()) Files.copy(file, cache.resolve(file.getFileName().toString()));
    }
    Files.createFile(cache.resolve("cacheVersion22.dat"));
    CachePreflight.main(new String[] {cache.toString()});
    assertEquals("Supply a cache directory",
        assertThrows(IllegalArgumentException.class, () -> CachePreflight.main(new String[0])).getMessage());

    // Three bytes replace the index file, which check then reports as an invalid native index 3.
    Files.write(cache.resolve("main_file_cache.idx3"), new byte[] {0, 0, 1});
    assertEquals("Invalid native index 3",
        assertThrows(IOException.class, () -> CachePreflight.check(cache)).getMessage());
  }
}
