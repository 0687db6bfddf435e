// Stand-in for Minecraft 1.20.1 (not shipped): the cursor position in window pixels.
package net.minecraft.client;

public class MouseHandler {
	private double x, y;

	/** Cursor moved (the GLFW callback); the host calls it. */
	public void m_91561_(long window, double x, double y) {
		// The window handle is ignored; vanilla acts only for its own window.
		this.x = x;
		this.y = y;
	}

	public double m_91589_() {
		return x;
	}

	public double m_91594_() {
		return y;
	}
}
