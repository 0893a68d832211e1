package com.midavik.desktop;

/**
 * Fixed-point projection: products are shifted right by 16, so sine and cosine table values act as
 * fractions of 65536.
 */
final class SceneProjection
{
	final int[][][] heights;
	final byte[][][] flags;
	final int plane;
	final int cx;
	final int cy;
	final int cz;
	final int sinPitch;
	final int cosPitch;
	final int sinYaw;
	final int cosYaw;
	final int zoom;
	final int midX;
	final int midY;

	SceneProjection(int[][][] heights, byte[][][] flags, int plane, int cx, int cy, int cz,
		int pitch, int yaw, int zoom, int midX, int midY, int[] sinTable, int[] cosTable)
	{
		this.heights = heights;
		this.flags = flags;
		this.plane = plane;
		this.cx = cx;
		this.cy = cy;
		this.cz = cz;
		this.zoom = zoom;
		this.midX = midX;
		this.midY = midY;
		sinPitch = sinTable[pitch];
		cosPitch = cosTable[pitch];
		sinYaw = sinTable[yaw];
		cosYaw = cosTable[yaw];
	}

	int height(int worldX, int worldY)
	{
		// One tile is 128 world units. The grid is 104 tiles wide, and the corner at x + 1 or y +
		// 1 reads index 104.
		int x = worldX >> 7;
		int y = worldY >> 7;
		int tilePlane = plane;
		if (x < 0 || y < 0 || x > 103 || y > 103)
		{
			return 0;
		}
		// Flag bit 2 on plane 1 makes the height lookup use the plane above.
		if (tilePlane < 3 && (flags[1][x][y] & 2) == 2)
		{
			tilePlane++;
		}
		int xFraction = worldX & 127;
		int yFraction = worldY & 127;
		// Bilinear blend of the four corner heights; for example, xFraction 64 takes the mean of
		// the left and right corners.
		return (heights[tilePlane][x][y] * (128 - xFraction) + heights[tilePlane][x + 1][y] * xFraction >> 7)
			* (128 - yFraction)
			+ (heights[tilePlane][x][y + 1] * (128 - xFraction) + heights[tilePlane][x + 1][y + 1] * xFraction >> 7)
			* yFraction >> 7;
	}

	boolean project(int worldX, int worldY, int baseZ, int[] out)
	{
		// Accepts only tiles 1 to 102, so height() always has the corner it reads.
		if (worldX < 128 || worldY < 128 || worldX > 13056 || worldY > 13056)
		{
			return false;
		}
		int vertical = height(worldX, worldY) - baseZ - cz;
		int dx = worldX - cx;
		int dy = worldY - cy;
		int view = (dy * sinYaw + dx * cosYaw) >> 16;
		int pitched = (dy * cosYaw - dx * sinYaw) >> 16;
		int sy = (vertical * cosPitch - pitched * sinPitch) >> 16;
		int depth = (vertical * sinPitch + pitched * cosPitch) >> 16;
		// Points with depth under 50 are rejected, which keeps the divisions below away from zero.
		if (depth < 50)
		{
			return false;
		}
		out[0] = midX + (view * zoom) / depth;
		out[1] = midY + (sy * zoom) / depth;
		out[2] = depth;
		return true;
	}
}
