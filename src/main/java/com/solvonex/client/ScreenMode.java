/*
 * Three display modes: a fixed size, a resizable window, or full screen.
 */
package com.solvonex.client;

public enum ScreenMode {
	FIXED,
	RESIZEABLE,
	FULLSCREEN
}
