/*
 * Turns the player's local tile into an absolute world location by adding the client's static
 * region base. It yields nothing while the region is instanced or any coordinate is out of range.
 * For example, a base of 3200 with local x 22 gives world x 3222.
 */
package com.midavik.desktop;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

final class NativeTileReader {
    private final Field baseX, baseY, instanced;

    NativeTileReader() throws ReflectiveOperationException {
        Class<?> client = Class.forName("com.solvonex.client.Client", false, getClass().getClassLoader());
        baseX = bind(client, "baseX", int.class, true); baseY = bind(client, "baseY", int.class, true);
        instanced = bind(client, "regionInstanced", boolean.class, false);
    }
    private static Field bind(Class<?> owner, String name, Class<?> type, boolean staticField)
            throws ReflectiveOperationException {
        Field value = owner.getDeclaredField(name);
        if (value.getType() != type || Modifier.isStatic(value.getModifiers()) != staticField) {
            throw new IllegalStateException("Tile binding mismatch: " + name);
        }
        value.setAccessible(true); return value;
    }
    /**
     * Local tiles must be within 1..102 and each base within 0..16280. Otherwise the result is
     * null.
     */
    SceneEvents.Location read(Object self, int playerX, int playerY, int plane) throws IllegalAccessException {
        int originX = baseX.getInt(null), originY = baseY.getInt(null);
        if (instanced.getBoolean(self) || originX < 0 || originY < 0 || originX > 16280 || originY > 16280
                || playerX < 1 || playerY < 1 || playerX > 102 || playerY > 102) return null;
        return new SceneEvents.Location(System.nanoTime(), originX, originY,
                originX + playerX, originY + playerY, plane);
    }
}
