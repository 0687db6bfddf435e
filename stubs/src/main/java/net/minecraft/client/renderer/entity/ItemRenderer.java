// Stand-in for Minecraft 1.20.1 (not shipped): rendering an item records one draw line.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import standin.Record;

public class ItemRenderer {
	public void m_115143_(ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack pose,
			MultiBufferSource buffers, int light, int overlay, BakedModel model) {
		Record.add("draw", "item " + stack + " model " + model + " " + context.name().toLowerCase());
	}
}
