/*
 * Checks VerifiedCache.check, which judges a cache directory against a signed manifest read from
 * class-path resources. Each test copies the stub cache files into a temp directory and adds an
 * empty cacheVersion22.dat. check is then expected either to return normally or to throw
 * SecurityException with a specific message. To swap in a different manifest, signature and public
 * key, the check helper loads VerifiedCache in a fresh class loader that searches a trust
 * directory before the compiled classes.
 */
package com.midavik.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VerifiedCacheTest {
  @TempDir Path dir;

  /**
   * Copies every file of stubs/cache into dir/cache and adds an empty cacheVersion22.dat. check
   * passes on exactly this set of files.
   */
  private Path preparedCache() throws Exception {
    Path cache = Files.createDirectory(dir.resolve("cache"));
    try (var files = Files.list(Paths.get("stubs", "cache"))) {
      for (Path file : files.toList()) Files.copy(file, cache.resolve(file.getFileName().toString()));
    }
    Files.createFile(cache.resolve("cacheVersion22.dat"));
    return cache;
  }

  /** Runs VerifiedCache.check with the trust resources in {@code trust} found before the packaged ones. */
  private String check(Path trust, Path cache) throws Exception {
    URL classes = VerifiedCache.class.getProtectionDomain().getCodeSource().getLocation();
    // A null parent means no delegation to the application class loader, so VerifiedCache and its
    // resources are found only in trust, then in classes. Any file placed in trust therefore wins
    // over the packaged one.
    try (URLClassLoader loader = new URLClassLoader(new URL[] {trust.toUri().toURL(), classes}, null)) {
      // The call is reflective because this VerifiedCache is a separate class from the one the
      // test was compiled against.
      loader.loadClass(VerifiedCache.class.getName()).getMethod("check", Path.class).invoke(null, cache);
      return "passed";
    } catch (InvocationTargetException failure) {
      // Reflection wraps whatever check throws, so the cause's message is returned for the
      // assertion to compare.
      return failure.getCause().getMessage();
    }
  }

  @Test
  void passesOnPreparedCacheAndRejectsUnlistedAsset() throws Exception {
    Path cache = preparedCache();
    VerifiedCache.check(cache);
    // A file named like a cache index but absent from the manifest makes check fail.
    Files.createFile(cache.resolve("main_file_cache.idx9"));
    assertEquals("Unlisted static cache asset",
        assertThrows(SecurityException.class, () -> VerifiedCache.check(cache)).getMessage());
    // The same file under a mixed-case name is still reported as an unlisted asset.
    Files.move(cache.resolve("main_file_cache.idx9"), cache.resolve("Main_File_Cache.idx9"));
    assertEquals("Unlisted static cache asset",
        assertThrows(SecurityException.class, () -> VerifiedCache.check(cache)).getMessage());
  }

  @Test
  void rejectsChangedManifestAndUnsafePath() throws Exception {
    Path cache = preparedCache();
    Path trust = Files.createDirectory(dir.resolve("trust"));
    byte[] manifest = VerifiedCache.class.getResourceAsStream("/cache.manifest").readAllBytes();
    // Flipping one bit of the packaged manifest, while the packaged signature stays as it is, must
    // make signature verification fail.
    manifest[40] ^= 1;
    Files.write(trust.resolve("cache.manifest"), manifest);
    assertEquals("Cache signature rejected", check(trust, cache));

    // A fresh RSA pair signs the test's own manifest, and its public key is written as
    // release-public.der. The signature therefore verifies, and check goes on to judge the
    // manifest's content.
    KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
    // After the header line comes an entry whose path begins with "..", which check refuses as
    // unsafe.
    byte[] unsafe = ("MIDAVIK-CACHE-1\n../main_file_cache.dat "
        + "e3b0c44298fc1c149afbf4c8996fb92427ae41e4649b934ca495991b7852b855 0\n").getBytes(StandardCharsets.UTF_8);
    Signature signer = Signature.getInstance("SHA256withRSA");
    signer.initSign(pair.getPrivate());
    signer.update(unsafe);
    Files.write(trust.resolve("cache.sig"), signer.sign());
    Files.write(trust.resolve("release-public.der"), pair.getPublic().getEncoded());
    Files.write(trust.resolve("cache.manifest"), unsafe);
    assertEquals("Unsafe cache manifest", check(trust, cache));

    // This manifest names only listed.dat, but the directory also holds cacheVersion22.dat, and
    // check reports an unlisted asset.
    Path other = Files.createDirectory(dir.resolve("other"));
    Files.createFile(other.resolve("listed.dat"));
    Files.createFile(other.resolve("cacheVersion22.dat"));
    byte[] partial = ("MIDAVIK-CACHE-1\nlisted.dat "
        + "e3b0c44298fc1c149afbf4c8996fb92427ae41e4649b934ca495991b7852b855 0\n").getBytes(StandardCharsets.UTF_8);
    // Calling initSign again resets the Signature, so the new manifest is signed on its own and
    // not appended to the earlier one.
    signer.initSign(pair.getPrivate());
    signer.update(partial);
    Files.write(trust.resolve("cache.sig"), signer.sign());
    Files.write(trust.resolve("cache.manifest"), partial);
    assertEquals("Unlisted static cache asset", check(trust, other));
  }
}
