// Stand-in for Minecraft 1.20.1 (not shipped): a window of fixed size with a GUI scale; no real handle.
package com.mojang.blaze3d.platform;

public final class Window {
	private final int width, height, guiScale;

	public Window(int width, int height, int guiScale) {
		this.width = width;
		this.height = height;
		this.guiScale = guiScale;
	}

	/**
	 * Always 0, where Minecraft returns the GLFW window handle.
	 */
	public long m_85439_() {
		return 0L;
	}

	public int m_85443_() {
		return width;
	}

	public int m_85444_() {
		return height;
	}

	public int m_85445_() {
		return width / guiScale;
	}

	public int m_85446_() {
		return height / guiScale;
	}
}
