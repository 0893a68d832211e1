/*
 * Produces 128 by 128 RGB pixel arrays for texture ids, either from the bank's first mip level or
 * by expanding a legacy indexed texture through its palette or a gamma palette. Also reports
 * animation direction and speed per id. Absent data gives null while data of unexpected shape
 * throws.
 */
package com.velvitro.hd;

// Reads texture pixels from the native texture bank and from the legacy
// Raster3D textures.
public final class NativeV35Textures {

	public static final int SLOTS = 678;
	public static final int SIZE = 128;

	private final NativeV35Access access;

	public NativeV35Textures(NativeV35Access access) {
		this.access = access;
	}

	/**
	 * Out-of-range ids, a null bank, an empty slot or a missing first mip return null; a bank of
	 * another length throws.
	 */
	public int[] load(int id) {
		if (id < 0 || id >= SLOTS) {
			return null;
		}
		Object[] bank = (Object[]) access.read("texture", "bank", null);
		if (bank == null) {
			return null;
		}
		if (bank.length != SLOTS) {
			throw new IllegalArgumentException(
					"Unexpected texture bank revision");
		}
		if (bank[id] == null) {
			return null;
		}
		int[][] mips =
				(int[][]) access.read("texture", "mips", bank[id]);
		if (mips == null || mips.length == 0 || mips[0] == null) {
			return null;
		}
		if (mips[0].length != SIZE * SIZE) {
			throw new IllegalArgumentException(
					"Unexpected native texture dimensions");
		}
		int[] texels = mips[0].clone();
		for (int index = 0; index < texels.length; index++) {
			// Keep only the RGB bits.
			texels[index] &= 0xffffff;
		}
		return texels;
	}

	public double brightness() {
		// The cast unboxes a Double, so a null field throws NullPointerException.
		return (double) access.read("texture", "brightness", null);
	}

	public int animationDirection(int id) {
		// Only these five ids animate; any other gives 0, and animationSpeed then returns 0.
		return id == 17 || id == 24 || id == 34 || id == 40 || id == 59 ? 1 : 0;
	}

	public int animationSpeed(int id) {
		if (animationDirection(id) == 0) {
			return 0;
		}
		Object[] legacy =
				(Object[]) access.read("raster3d", "textures", null);
		// Without a legacy entry the width stays 128, giving speed 2.
		int width = SIZE;
		if (legacy != null && id < legacy.length && legacy[id] != null) {
			width = access.integer(
					"legacytexture", "width", legacy[id]);
		}
		// 64-pixel legacy textures get the faster speed.
		return width == 64 ? 4 : 2;
	}

	public int[] legacy(int id) {
		Object[] textures =
				(Object[]) access.read("raster3d", "textures", null);
		if (textures == null || id < 0 || id >= textures.length
				|| textures[id] == null) {
			return null;
		}
		Object texture = textures[id];
		byte[] indices =
				(byte[]) access.read("legacytexture", "indices", texture);
		int[] palette =
				(int[]) access.read("legacytexture", "palette", texture);
		// gammaPalette also runs refresh, which checks the thread.
		int[] gamma = NativeV35TerrainStyle.gammaPalette(access, id);
		if (gamma != null) {
			palette = gamma;
		}
		int width = access.integer("legacytexture", "width",
						texture);
		// 64-wide textures need 64*64 indices, others 128*128.
		if (width == 64 ? indices.length < 4096
				: indices.length < 16384) {
			throw new IllegalStateException("Invalid native legacy texture");
		}
		int[] pixels = new int[SIZE * SIZE];
		for (int y = 0; y < SIZE; y++) {
			for (int x = 0; x < SIZE; x++) {
				// A 64-wide texture repeats each index over a 2x2 block: output (5,3) reads
				// (3>>1)*64+(5>>1)=66.
				int index = width == 64
						? (y >> 1) * 64 + (x >> 1) : y * SIZE + x;
				int colour = palette[indices[index] & 0xff];
				// Clear the alpha byte and the low three bits of red and
				// green.
				pixels[y * SIZE + x] = colour & 0xf8f8ff;
			}
		}
		return pixels;
	}
}
