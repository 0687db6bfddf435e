// Stand-in for Minecraft 1.20.1 (not shipped): draws one kind of entity; the host calls m_7392_ each frame.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
	protected EntityRenderer(EntityRendererProvider.Context context) {}

	/**
	 * Does nothing here; Minecraft's base draws the name tag when one should show.
	 */
	public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {}

	public abstract ResourceLocation m_5478_(T entity);
}
