/*
 * Builds a per-face attribute snapshot of a model on top of NativeV35Mesh.snapshot, which also
 * enforces the client thread. It adds colours, texture ids, light values, alpha, priorities,
 * six-float UVs, summed vertex normals and the renderable height. Named fields are read through
 * NativeV35Access and cut to faceCount by ints, then range-checked and narrowed to short or byte
 * arrays.
 */
package com.velvitro.hd;

import com.velvitro.hd.NativeV35Mesh.Mesh;
import java.util.Arrays;

public final class NativeV35ModelData {

	public final Mesh mesh;
	/**
	 * colorC is rewritten per face: -2 where the face type is -1, and -1 where type bit 0 is set.
	 */
	public final int[] colorA, colorB, colorC;
	// Complete copies; -1 is an untextured face and zero is a valid id.
	public final short[] textures, unlit;
	public final byte[] alpha, priorities;
	/**
	 * Each entry is a six-float copy, or null when the source is absent or holds a non-finite
	 * value.
	 */
	public final float[][] uvs;
	/**
	 * Sums of 256-scaled unit face normals; they are not renormalised here.
	 */
	public final int[] normalX, normalY, normalZ;
	public final int height;

	private NativeV35ModelData(Mesh mesh, int[] ca, int[] cb, int[] cc,
			short[] textures, short[] unlit, byte[] alpha, byte[] priorities,
			float[][] uvs, int[] normalX, int[] normalY, int[] normalZ,
			int height) {
		this.mesh = mesh;
		colorA = ca;
		colorB = cb;
		colorC = cc;
		this.textures = textures;
		this.unlit = unlit;
		this.alpha = alpha;
		this.priorities = priorities;
		this.uvs = uvs;
		this.normalX = normalX;
		this.normalY = normalY;
		this.normalZ = normalZ;
		this.height = height;
	}

	/**
	 * Always returns a new array of exactly length entries: a null field yields defaultValue fill
	 * unless required with length above zero, a shorter array throws, and a longer one is cut.
	 */
	private static int[] ints(NativeV35Access access, String field,
			Object model, int length, int defaultValue, boolean required) {
		int[] value = (int[]) access.read("model", field, model);
		if (value == null) {
			if (required && length > 0) {
				throw new IllegalArgumentException("Missing native " + field);
			}
			int[] result = new int[length];
			Arrays.fill(result, defaultValue);
			return result;
		}
		if (value.length < length) {
			throw new IllegalArgumentException("Truncated native " + field);
		}
		return Arrays.copyOf(value, length);
	}

	public static NativeV35ModelData snapshot(NativeV35Access access,
			NativeV35Mesh mesh, Object model) throws Exception {
		Mesh snapshot = mesh.snapshot(model);
		int vertexCount = snapshot.vertexCount();
		int faceCount = snapshot.faceCount();

		int[] cA = ints(access, "colorA", model, faceCount, 0, true);
		int[] cB = ints(access, "colorB", model, faceCount, 0, true);
		int[] cC = ints(access, "colorC", model, faceCount, 0, true);
		int[] types = ints(access, "types", model, faceCount, 0, false);
		int[] unlit = ints(access, "baseColors", model, faceCount, 0, false);
		int[] alpha = ints(access, "alpha", model, faceCount, 0, false);
		// Model-wide priority filled into every face when the per-face array is null.
		int fallbackPriority = access.integer("model", "priority", model);
		int[] priorities =
				ints(access, "priorities", model, faceCount, fallbackPriority, false);
		short[] textures = (short[]) access.read("model", "textureIds", model);
		if (textures != null && textures.length < faceCount) {
			throw new IllegalArgumentException("Truncated texture IDs");
		}
		short[] faceTextures = new short[faceCount];
		short[] faceLights = new short[faceCount];
		byte[] faceAlpha = new byte[faceCount];
		byte[] facePriorities = new byte[faceCount];
		// Faces keep -1 unless the texture lookup below yields an id of zero or more.
		Arrays.fill(faceTextures, (short) -1);

		float[][] readUvs = (float[][]) access.read("model", "uv", model);
		float[][] uvs = new float[faceCount][];
		int[] sumX = new int[vertexCount];
		int[] sumY = new int[vertexCount];
		int[] sumZ = new int[vertexCount];

		Class<?>[] intArgument = new Class<?>[] {int.class};
		for (int index = 0; index < faceCount; index++) {
			// Ranges are checked on the ints before the byte casts, so alpha 200 is stored as byte
			// -56 and must be read back with & 0xff.
			if (alpha[index] < 0 || alpha[index] > 255
					|| priorities[index] < 0 || priorities[index] > 11) {
				throw new IllegalArgumentException("Invalid native alpha/priority");
			}
			faceAlpha[index] = (byte) alpha[index];
			facePriorities[index] = (byte) priorities[index];
			faceLights[index] = (short) unlit[index];

			if (types[index] == -1) {
				cC[index] = -2;
			} else if ((types[index] & 1) != 0) {
				cC[index] = -1;
			}

			// Values below -1 are negated, so -5 becomes texture 5, while -1 stays untextured.
			int textureId = ((Number) access.call("model.texture", model,
					intArgument, index)).intValue();
			if (textureId < -1) {
				textureId = -textureId;
			}
			if (textureId >= 0) {
				if (textureId >= NativeV35Textures.SLOTS) {
					throw new IllegalArgumentException(
							"Unsupported native texture ID " + textureId);
				}
				faceTextures[index] = (short) textureId;
			}

			// Faces past the end of readUvs keep null; a non-finite six-value entry is left null
			// rather than rejected.
			if (readUvs != null && index < readUvs.length
					&& readUvs[index] != null) {
				if (readUvs[index].length != 6) {
					throw new IllegalArgumentException(
							"Invalid per-face UV layout");
				}
				boolean finite = true;
				for (float value : readUvs[index]) {
					finite &= !Float.isNaN(value) && !Float.isInfinite(value);
				}
				if (finite) {
					uvs[index] = readUvs[index].clone();
				}
			}

			// Smooth-shaded faces add their unit normal (scaled by 256) to
			// each of their vertices.
			if (cC[index] == -2 || (types[index] & 1) != 0) {
				continue;
			}
			int a = snapshot.a[index];
			int b = snapshot.b[index];
			int c = snapshot.c[index];
			// Edges from vertex a; for a=(0,0,0), b=(1,0,0), c=(0,1,0) the cross product is
			// (0,0,1) with length 1, giving normal (0,0,256).
			double edgeAx = snapshot.x[b] - snapshot.x[a];
			double edgeAy = snapshot.y[b] - snapshot.y[a];
			double edgeAz = snapshot.z[b] - snapshot.z[a];
			double edgeBx = snapshot.x[c] - snapshot.x[a];
			double edgeBy = snapshot.y[c] - snapshot.y[a];
			double edgeBz = snapshot.z[c] - snapshot.z[a];
			double px = edgeAy * edgeBz - edgeAz * edgeBy;
			double py = edgeAz * edgeBx - edgeAx * edgeBz;
			double pz = edgeAx * edgeBy - edgeAy * edgeBx;
			double length = Math.sqrt(px * px + py * py + pz * pz);
			// Written as !(length > 0) so NaN also skips; degenerate faces add nothing.
			if (!(length > 0.0)) {
				continue;
			}
			int normalX = (int) Math.round(px * 256 / length);
			int normalY = (int) Math.round(py * 256 / length);
			int normalZ = (int) Math.round(pz * 256 / length);
			for (int vertex : new int[] {a, b, c}) {
				sumX[vertex] += normalX;
				sumY[vertex] += normalY;
				sumZ[vertex] += normalZ;
			}
		}

		return new NativeV35ModelData(snapshot, cA, cB, cC, faceTextures,
				faceLights, faceAlpha, facePriorities, uvs, sumX, sumY, sumZ,
				access.integer("renderable", "height", model));
	}
}
