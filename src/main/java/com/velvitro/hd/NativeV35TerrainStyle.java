/*
 * Resolves four static native fields on the first refresh and mirrors two settings in static
 * state, which texture and colour then use without rereading. colour throws in low detail until a
 * refresh has cached the palette.
 */
package com.velvitro.hd;

import java.lang.reflect.Field;

// Tracks the native low detail and extra-texture settings, which are read
// by reflection.
public final class NativeV35TerrainStyle {

	public static final int HSL_TEXTURE = 2048;
	private static Field detail, extra, gamma;
	private static int[] averages;
	/**
	 * Starts true, so a first refresh reading false reports a change.
	 */
	private static boolean lowDetail = true;
	private static boolean extraTextures;

	private NativeV35TerrainStyle() {
	}

	private static Field field(Class<?> owner, String name, Class<?> type)
			throws Exception {
		Field value = owner.getDeclaredField(name);
		if (value.getType() != type) {
			throw new SecurityException("Wrong native terrain field descriptor");
		}
		value.setAccessible(true);
		return value;
	}

	public static boolean refresh(NativeV35Access access) {
		access.checkThread();
		try {
			if (detail == null) {
				detail = field(access.type("scene"), "D", boolean.class);
				extra = field(access.type("client"), "zD", boolean.class);
				gamma = field(access.type("raster3d"), "this", int[][].class);
				averages = (int[]) field(access.type("scene"), "const",
						int[].class).get(null);
				// The copy is cached, and it must have 50 entries and the expected second entry or
				// refresh throws.
				averages = averages.clone();
				if (averages.length != 50 || averages[1] != 39248) {
					throw new SecurityException("Unsupported native terrain palette");
				}
			}
			boolean simple = detail.getBoolean(null);
			boolean textures = extra.getBoolean(null);
			// refresh returns true when either setting differs from the previous read.
			boolean changed = simple != lowDetail || textures != extraTextures;
			lowDetail = simple;
			extraTextures = textures;
			return changed;
		} catch (Exception exception) {
			throw new IllegalStateException(
					"Cannot read pinned native terrain style", exception);
		}
	}

	public static int[] gammaPalette(NativeV35Access access, int texture) {
		refresh(access);
		try {
			int[][] palettes = (int[][]) gamma.get(null);
			// Ids at or beyond the palette count give null, as does a null array.
			return palettes != null && texture < palettes.length
					? palettes[texture] : null;
		} catch (IllegalAccessException exception) {
			throw new IllegalStateException(exception);
		}
	}

	public static int texture(int tile) {
		// Tile 10 gives 10 unless low detail (then -1); tile 60 gives 2048+60=2108 only with extra
		// textures; negatives give -1.
		return tile < 0 ? -1 : tile <= 50
				? (lowDetail ? -1 : tile)
				: (extraTextures ? HSL_TEXTURE + tile : -1);
	}

	public static int colour(int value, int average) {
		if (average < 0 || average > 50 || !lowDetail) {
			return value;
		}
		if (averages == null) {
			throw new IllegalStateException("Native terrain palette not initialized");
		}
		// Average 50 lies past the 50-entry array and uses 41; value 47 with low bits 80 gives
		// (127-47)*80/160=40, clamped to 2..126 and merged with the upper bits.
		int packed = average < averages.length ? averages[average] : 41;
		return (packed & 0xff80) | Math.max(2, Math.min(126,
				(127 - value) * (packed & 0x7f) / 160));
	}

	public static boolean visible(int value, int texture) {
		return texture >= 0 && texture <= 50 || value != 12345678;
	}
}
