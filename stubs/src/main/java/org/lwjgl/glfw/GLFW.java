// Stand-in for LWJGL's GLFW (not shipped): the key codes the mod uses and the two input queries,
// answered from the stand-in's held keys and buttons, since there is no window or keyboard here.
package org.lwjgl.glfw;

import com.mojang.blaze3d.platform.InputConstants;

public final class GLFW {
	public static final int GLFW_RELEASE = 0, GLFW_PRESS = 1;
	public static final int GLFW_KEY_1 = 49, GLFW_KEY_C = 67, GLFW_KEY_K = 75, GLFW_KEY_V = 86, GLFW_KEY_Y = 89;
	public static final int GLFW_MOUSE_BUTTON_2 = 1, GLFW_MOUSE_BUTTON_4 = 3;

	private GLFW() {}

	public static int glfwGetKey(long window, int key) {
		return InputConstants.m_84830_(window, key) ? GLFW_PRESS : GLFW_RELEASE;
	}

	public static int glfwGetMouseButton(long window, int button) {
		// The window argument is ignored; GLFW reads that window's button state.
		return InputConstants.isHeld(InputConstants.Type.MOUSE.m_84895_(button)) ? GLFW_PRESS : GLFW_RELEASE;
	}
}
