// Stand-in for Minecraft 1.20.1 (not shipped): a model's display transforms per item display context.
package net.minecraft.client.renderer.block.model;

import java.util.Map;

import net.minecraft.world.item.ItemDisplayContext;

public record ItemTransforms(Map<ItemDisplayContext, ItemTransform> transforms) {
	public static final ItemTransforms f_111786_ = new ItemTransforms(Map.of());

	public ItemTransform m_269404_(ItemDisplayContext context) {
		return transforms.getOrDefault(context, ItemTransform.f_111754_);
	}
}
