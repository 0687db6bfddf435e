// Stand-in for Minecraft 1.20.1 (not shipped): a baked model's quads per face and its display transforms.
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public interface BakedModel {
	List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource random);

	ItemTransforms m_7442_();
}
