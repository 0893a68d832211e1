/*
 * Wraps another AWT component in a Canvas and forwards every paint and update call to it
 * unchanged; the target is fixed at construction.
 */
package com.solvonex.client;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Graphics;

public final class ComponentCanvas extends Canvas {
	private Component component;

	@Override
	public void paint(Graphics graphics) {
		component.paint(graphics);
	}

	@Override
	public void update(Graphics graphics) {
		component.update(graphics);
	}

	public ComponentCanvas(Component target) {
		component = target;
	}
}
