/*
 * Keeps one static owner thread and scene flag: begin records the caller and copies the listener's
 * private boolean sceneFrame by reflection when GPU is enabled. skip holds only on that thread
 * while hooks are attached.
 */
package com.velvitro.hd;

import java.lang.reflect.Field;

// Records the listener's scene flag for the thread that began drawing.
public final class NativeV35RasterGate {

	private static Thread owner;
	private static boolean scene;

	public static void begin(V35DrawHooks.Listener listener) {
		owner = Thread.currentThread();
		scene = false;
		if (listener == null || !listener.gpuEnabled()) {
			return;
		}
		try {
			Field field =
					listener.getClass().getDeclaredField("sceneFrame");
			field.setAccessible(true);
			scene = field.getBoolean(listener);
		} catch (ReflectiveOperationException ignored) {
		}
	}

	public static void end() {
		if (Thread.currentThread() == owner) {
			scene = false;
		}
	}

	public static boolean skip() {
		return scene && Thread.currentThread() == owner && V35DrawHooks.attached();
	}
}
