// Stand-in for Forge 47 (not shipped): posted by the host's frame at each level render stage.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraftforge.eventbus.api.Event;

public class RenderLevelStageEvent extends Event {
	/** The stages the mod draws at, in frame order. */
	public enum Stage { AFTER_BLOCK_ENTITIES, AFTER_PARTICLES }

	/**
	 * Forge's Stage is a class with many constants, not this two-value enum.
	 */
	private final Stage stage;
	private final PoseStack poseStack;
	private final float partialTick;
	private final Camera camera;
	private final Frustum frustum;

	public RenderLevelStageEvent(Stage stage, PoseStack poseStack, float partialTick, Camera camera, Frustum frustum) {
		this.stage = stage;
		this.poseStack = poseStack;
		this.partialTick = partialTick;
		this.camera = camera;
		this.frustum = frustum;
	}

	public Stage getStage() { return stage; }

	public PoseStack getPoseStack() { return poseStack; }

	public float getPartialTick() { return partialTick; }

	public Camera getCamera() { return camera; }

	public Frustum getFrustum() { return frustum; }
}
