/*
 * Loads a model class by a fixed name through the given class loader and refuses to continue
 * unless the SHA-256 of its class bytes matches an expected lowercase hex digest. It then resolves
 * seven instance fields by exact name and type. snapshot reads one instance of that class on the
 * thread given at construction. It checks counts, array lengths, finiteness and index ranges, then
 * returns a Mesh built from copied arrays.
 */
package com.velvitro.hd;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Properties;

public final class NativeV35Mesh {

	public static final String MODEL_CLASS = "iIIIiIiiiiiIiii";
	/**
	 * Default digest; a model.sha256 entry in v35-bindings.properties beside this class takes
	 * precedence when that resource exists.
	 */
	public static final String MODEL_SHA256 =
			"9559c6da6dbe419b655b9c08db3a6fe2bc845a85c32066fc1b85f352b9018920";
	/**
	 * Upper limits snapshot accepts for both the vertex count and the coordinate block length.
	 */
	public static final int MAX_VERTICES = 65535;
	public static final int MAX_FACES = 8192;

	/**
	 * Parallel arrays: vertex i is (x[i], y[i], z[i]) and face j joins vertices a[j], b[j] and
	 * c[j]; meshes from snapshot have every face index below vertexCount.
	 */
	public static final class Mesh {
		public final float[] x, y, z;
		public final int[] a, b, c;

		private Mesh(float[] x, float[] y, float[] z, int[] a,
				int[] b, int[] c) {
			this.x = x;
			this.y = y;
			this.z = z;
			this.a = a;
			this.b = b;
			this.c = c;
		}

		public int vertexCount() {
			return x.length;
		}

		public int faceCount() {
			return a.length;
		}
	}

	private final Class<?> type;
	private final Field vertices, faces, positions, stride;
	private final Field faceAField, faceBField, faceCField;
	/**
	 * snapshot throws on any other thread.
	 */
	private final Thread clientThread;

	public NativeV35Mesh(ClassLoader loader, Thread clientThread)
			throws Exception {
		if (clientThread == null) {
			throw new IllegalArgumentException("Client thread required");
		}
		this.clientThread = clientThread;
		// Passing false loads the class without running its static initializer.
		type = Class.forName(MODEL_CLASS, false, loader);

		try (InputStream bytecode =
				type.getResourceAsStream("/" + MODEL_CLASS + ".class")) {
			if (bytecode == null) {
				throw new SecurityException("Missing native model bytecode");
			}
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] buffer = new byte[8192];
			for (int count; (count = bytecode.read(buffer)) != -1;) {
				digest.update(buffer, 0, count);
			}
			StringBuilder actual = new StringBuilder();
			for (byte value : digest.digest()) {
				actual.append(String.format("%02x", value & 0xff));
			}
			Properties props = new Properties();
			try (InputStream resource = NativeV35Mesh.class
					.getResourceAsStream("v35-bindings.properties")) {
				if (resource != null) {
					props.load(resource);
				}
			}
			// The digest is rendered with %02x, so an expected value from the properties file must
			// be lowercase hex or the constructor throws.
			String expected = props.getProperty("model.sha256", MODEL_SHA256);
			if (!expected.contentEquals(actual)) {
				throw new SecurityException("Unsupported v35 model revision");
			}
		}

		// Each lookup throws on a missing or duplicated match, so construction fails instead of
		// leaving a partly bound reader.
		vertices = field("l", int.class);
		faces = field("f", int.class);
		positions = field("null", float[].class);
		stride = field("void", int.class);
		faceAField = field("e", int[].class);
		faceBField = field("G", int[].class);
		faceCField = field("d", int[].class);
	}

	/**
	 * Scans every declared field so the type and non-static checks are part of the match; two
	 * matches throw SecurityException and none throws NoSuchFieldException.
	 */
	private Field field(String name, Class<?> kind) throws Exception {
		Field found = null;
		for (Field field : type.getDeclaredFields()) {
			if (field.getName().equals(name) && field.getType() == kind
					&& !Modifier.isStatic(field.getModifiers())) {
				if (found != null) {
					throw new SecurityException("Ambiguous native field");
				}
				found = field;
			}
		}
		if (found == null) {
			throw new NoSuchFieldException(name);
		}
		found.setAccessible(true);
		return found;
	}

	public Mesh snapshot(Object value) throws IllegalAccessException {
		if (Thread.currentThread() != clientThread) {
			throw new IllegalStateException(
					"Geometry must be read on the client thread");
		}
		if (value == null || !type.isInstance(value)) {
			throw new IllegalArgumentException("Expected native v35 model");
		}
		int vertexCount = vertices.getInt(value);
		int faceCount = faces.getInt(value);
		// positions stores all x values, then all y, then all z, each block layout floats long, so
		// layout must be at least vertexCount; with vertexCount 3 and layout 4, y comes from
		// data[4..7) and z from data[8..11).
		int layout = stride.getInt(value);
		if (vertexCount < 0 || vertexCount > MAX_VERTICES || faceCount < 0
				|| faceCount > MAX_FACES || layout < vertexCount
				|| layout > MAX_VERTICES) {
			throw new IllegalArgumentException("Unsupported mesh size");
		}
		// Returns before reading the arrays, which therefore may be null for an empty model.
		if (vertexCount == 0 && faceCount == 0) {
			return new Mesh(new float[0], new float[0], new float[0],
					new int[0], new int[0], new int[0]);
		}

		float[] data = (float[]) positions.get(value);
		int[] a = (int[]) faceAField.get(value);
		int[] b = (int[]) faceBField.get(value);
		int[] c = (int[]) faceCField.get(value);
		// The array must hold three full blocks of layout floats; the 3L keeps the product in long
		// arithmetic.
		if (data == null || data.length < 3L * layout || a == null
				|| b == null || c == null || a.length < faceCount
				|| b.length < faceCount || c.length < faceCount) {
			throw new IllegalArgumentException("Incomplete native mesh");
		}

		float[] px = Arrays.copyOfRange(data, 0, vertexCount);
		float[] py = Arrays.copyOfRange(data, layout, layout + vertexCount);
		float[] pz = Arrays.copyOfRange(data, 2 * layout,
				2 * layout + vertexCount);
		for (int index = 0; index < vertexCount; index++) {
			if (!finite(px[index]) || !finite(py[index])
					|| !finite(pz[index])) {
				throw new IllegalArgumentException("Non-finite native coordinate");
			}
		}

		// If vertexCount is 0 while faceCount is not, every index fails the range check below.
		int[] ca = Arrays.copyOf(a, faceCount);
		int[] cb = Arrays.copyOf(b, faceCount);
		int[] cc = Arrays.copyOf(c, faceCount);
		for (int index = 0; index < faceCount; index++) {
			if (ca[index] < 0 || ca[index] >= vertexCount || cb[index] < 0
					|| cb[index] >= vertexCount || cc[index] < 0
					|| cc[index] >= vertexCount) {
				throw new IllegalArgumentException("Invalid native face index");
			}
		}
		return new Mesh(px, py, pz, ca, cb, cc);
	}

	private static boolean finite(float value) {
		return !Float.isNaN(value) && !Float.isInfinite(value);
	}
}
