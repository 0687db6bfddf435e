// Stand-in for Minecraft 1.20.1 (not shipped): GPU state calls are no-ops; the model-view stack is real.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.vertex.PoseStack;

public final class RenderSystem {
	private static final PoseStack MODEL_VIEW = new PoseStack();

	private RenderSystem() {}

	public static void depthMask(boolean write) {}

	public static void enableBlend() {}

	public static void disableBlend() {}

	public static void blendFunc(int source, int destination) {}

	public static void defaultBlendFunc() {}

	public static void disableCull() {}

	public static void enableCull() {}

	public static void setShaderTexture(int unit, net.minecraft.resources.ResourceLocation texture) {}

	public static PoseStack getModelViewStack() {
		return MODEL_VIEW;
	}

	/**
	 * Does nothing, so the stack never reaches shaders as in Minecraft.
	 */
	public static void applyModelViewMatrix() {}
}
