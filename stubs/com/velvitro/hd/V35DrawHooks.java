package com.velvitro.hd;

// Stand-in for the graphics module's draw-hook API (the module itself is not part of this tree):
// only the members NativeV35RasterGate calls. The module attaches only when GPU drawing is enabled.
public final class V35DrawHooks {

	public interface Listener {
		boolean gpuEnabled();
	}

	public static boolean attached() {
		return Boolean.getBoolean("velvitro.gpu.enabled");
	}
}
