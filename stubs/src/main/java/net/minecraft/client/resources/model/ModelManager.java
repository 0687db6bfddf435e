// Stand-in for Minecraft 1.20.1 + Forge (not shipped): models are not loaded; every location gives a plain
// unit cube (one quad per face) with no display transforms.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public class ModelManager {
	// Corners of the six faces in Direction order: down, up, north, south, west, east.
	private static final float[][] FACES = {
			{0, 0, 0, 1, 0, 0, 1, 0, 1, 0, 0, 1}, {0, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0},
			{0, 0, 0, 0, 1, 0, 1, 1, 0, 1, 0, 0}, {0, 0, 1, 1, 0, 1, 1, 1, 1, 0, 1, 1},
			{0, 0, 0, 0, 0, 1, 0, 1, 1, 0, 1, 0}, {1, 0, 0, 1, 1, 0, 1, 1, 1, 1, 0, 1}};
	private final Map<ResourceLocation, BakedModel> models = new HashMap<>();

	public BakedModel getModel(ResourceLocation location) {
		return models.computeIfAbsent(location, Cube::new);
	}

	private record Cube(ResourceLocation location) implements BakedModel {
		@Override
		public List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource random) {
			// No quads for a null side here; Minecraft's models keep their unculled quads there,
			// and items draw that list too.
			return side == null ? List.of() : List.of(new BakedQuad(FACES[side.ordinal()]));
		}

		@Override
		public ItemTransforms m_7442_() {
			return ItemTransforms.f_111786_;
		}

		@Override
		public String toString() {
			return location.toString();
		}
	}
}
