/*
 * Caches a hash per UV array and a set of models whose bounds have been begun, both in weak maps,
 * so entries disappear once their keys are no longer reachable elsewhere; every method
 * synchronises on the class.
 */
package com.velvitro.hd;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class NativeV35DerivedCache {
  private static final Map<float[][], Long> uvHashes = new WeakHashMap<>();
  private static final Set<Object> bounds =
      Collections.newSetFromMap(new WeakHashMap<>());

  /**
   * Arrays use identity equality, so the hash is computed once per array object and later edits to
   * its contents are not seen. Each row adds a null marker and then its float bits, so {{1f}}
   * gives 1*31+1 = 32, then 32*31 + floatToIntBits(1f).
   */
  public static synchronized long uvHash(float[][] uvs) {
    Long cached = uvHashes.get(uvs);
    if (cached != null) return cached;
    long hash = 1L;
    for (float[] row : uvs) {
      hash = hash * 31L + (row == null ? 0 : 1);
      if (row != null) {
        for (float value : row) hash = hash * 31L + Float.floatToIntBits(value);
      }
    }
    uvHashes.put(uvs, hash);
    return hash;
  }

  /**
   * Returns true only on the first call for a model until invalidateBounds removes it again.
   */
  public static synchronized boolean beginBounds(Object model) {
    return bounds.add(model);
  }

  public static synchronized void invalidateBounds(Object model) {
    bounds.remove(model);
  }
}
