/*
 * Reaches the legacy client's window and frame-rate counter by reflection. The constructor looks
 * up a public static instance field on the client class and the frame and fps fields through its
 * superclass, checking their types once. The accessors then read the live values on each call, and
 * frame() returns null while no client instance exists.
 */
package com.velvitro.hybrid;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/** Reads the native-v24 client's UI fields through reflection. */
public final class NativeClientAdapter {
	private final java.lang.reflect.Field instance;
	private final java.lang.reflect.Field frame;
	private final java.lang.reflect.Field fps;

	public NativeClientAdapter() throws ReflectiveOperationException {
		ClassLoader loader = NativeClientAdapter.class.getClassLoader();
		// Passing false loads the class without running its static initializers.
		Class<?> client = Class
				.forName("com.solvonex.client.Client", false, loader);
		Class<?> parent = client.getSuperclass();
		instance = client.getField("instance");
		frame = parent.getField("frame");
		fps = parent.getField("fps");
		if (frame.getType() != JFrame.class || fps.getType() != int.class) {
			throw new IllegalStateException("Native-v24 UI bindings changed");
		}
	}

	public JFrame frame() throws IllegalAccessException {
		Object current = instance.get(null);
		if (current == null) {
			return null;
		}
		JFrame exposed = (JFrame) frame.get(current);
		if (exposed != null) {
			return exposed;
		}
		// Fall back to the window that contains the client component.
		Window window = SwingUtilities.getWindowAncestor((Component) current);
		return window instanceof JFrame ? (JFrame) window : null;
	}

	public int fps() throws IllegalAccessException {
		return fps.getInt(null);
	}
}
