/*
 * Turns NativeV35Access reads of scene and tile objects into checked values. height and tile index
 * a four-level grid after bounds checks, needing 105 and 104 entries per axis. paint gathers four
 * corner colours plus texture, rgb and flat. model clones ten int arrays of a tile model and
 * validates their lengths and face indices.
 */
package com.velvitro.hd;

public final class NativeV35Scene {

	public static final class Paint {
		/**
		 * Corner order sw, se, ne, nw, as filled by paint.
		 */
		public final int[] colors;
		public final int texture, rgb;
		public final boolean flat;
		Paint(int[] colors, int texture, int rgb, boolean flat) {
			this.colors = colors;
			this.texture = texture;
			this.rgb = rgb;
			this.flat = flat;
		}
	}

	public static final class TileModel {
		/**
		 * Rows x, y, z, a, b, c, colorA, colorB, colorC, textures; only textures may be null.
		 */
		public final int[][] data;
		public final int shape, rotation, underlay, overlay;
		public final boolean flat;
		TileModel(int[][] data, int shape, int rotation, int underlay,
				int overlay, boolean flat) {
			this.data = data;
			this.shape = shape;
			this.rotation = rotation;
			this.underlay = underlay;
			this.overlay = overlay;
			this.flat = flat;
		}
	}

	private final NativeV35Access access;

	public NativeV35Scene(NativeV35Access access) {
		this.access = access;
	}

	public int height(Object scene, int level, int x, int y) {
		bounds(level, x, y, 105);
		int[][][] heights = (int[][][]) access.read("scene", "heights", scene);
		// Checks only the outer array, the requested level and the requested row, rereading the
		// field on each call.
		if (heights == null || heights.length != 4 || heights[level] == null
				|| heights[level].length != 105 || heights[level][x] == null
				|| heights[level][x].length != 105) {
			throw new IllegalArgumentException("Incomplete scene heights");
		}
		return heights[level][x][y];
	}

	public Object tile(Object scene, int level, int x, int y) {
		bounds(level, x, y, 104);
		Object[][][] tiles = (Object[][][]) access.read("scene", "tiles", scene);
		if (tiles == null || tiles.length != 4 || tiles[level] == null
				|| tiles[level].length != 104 || tiles[level][x] == null
				|| tiles[level][x].length != 104) {
			throw new IllegalArgumentException("Incomplete scene tiles");
		}
		return tiles[level][x][y];
	}

	public Paint paint(Object data) {
		int[] colors = new int[4];
		String[] names = {"sw", "se", "ne", "nw"};
		for (int index = 0; index < colors.length; index++) {
			colors[index] = access.integer("paint", names[index], data);
		}
		return new Paint(colors, access.integer("paint", "texture", data),
				access.integer("paint", "rgb", data),
				access.bool("paint", "flat", data));
	}

	public TileModel model(Object tileModel) {
		String[] names = {"x", "y", "z", "a", "b", "c", "colorA", "colorB",
				"colorC", "textures"};
		int[][] data = new int[names.length][];
		for (int index = 0; index < data.length; index++) {
			int[] value = (int[]) access.read("tilemodel", names[index], tileModel);
			data[index] = value == null ? null : value.clone();
		}
		// Accepts 3 to 6 vertices and at most 6 faces; zero faces pass.
		if (data[0] == null || data[0].length < 3 || data[0].length > 6
				|| data[3] == null || data[3].length > 6) {
			throw new IllegalArgumentException("Invalid tile model size");
		}
		int vertices = data[0].length;
		int faces = data[3].length;
		for (int index = 1; index < 3; index++) {
			if (data[index] == null || data[index].length != vertices) {
				throw new IllegalArgumentException("Incomplete tile vertices");
			}
		}
		// Rows 4 to 8 are b, c and the three colours, each matching the face count exactly.
		for (int index = 4; index < 9; index++) {
			if (data[index] == null || data[index].length != faces) {
				throw new IllegalArgumentException("Incomplete tile faces");
			}
		}
		if (data[9] != null && data[9].length != faces) {
			throw new IllegalArgumentException("Incomplete tile textures");
		}
		// Every a, b and c entry must lie in 0..vertices-1.
		for (int index = 3; index < 6; index++) {
			for (int coordinate : data[index]) {
				if (coordinate < 0 || coordinate >= vertices) {
					throw new IllegalArgumentException("Invalid tile face index");
				}
			}
		}
		return new TileModel(data, access.integer("tilemodel", "shape", tileModel),
				access.integer("tilemodel", "rotation", tileModel),
				access.integer("tilemodel", "underlay", tileModel),
				access.integer("tilemodel", "overlay", tileModel),
				access.bool("tilemodel", "flat", tileModel));
	}

	/**
	 * size is an exclusive bound for x and y; level must be 0..3.
	 */
	private static void bounds(int level, int x, int y, int size) {
		if (level < 0 || level >= 4 || x < 0 || y < 0 || x >= size
				|| y >= size) {
			throw new IllegalArgumentException("Outside native scene");
		}
	}
}
