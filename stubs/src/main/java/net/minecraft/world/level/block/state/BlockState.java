// Stand-in for Minecraft 1.20.1 (not shipped): a block state that is either solid (a full cube) or air.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
	private final boolean solid;

	public BlockState(boolean solid) { this.solid = solid; }

	public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return solid ? Shapes.m_83144_() : Shapes.m_83040_(); }

	/**
	 * Every solid state prints as stone here; Minecraft prints Block{id} with any properties.
	 */
	@Override
	public String toString() { return solid ? "minecraft:stone" : "minecraft:air"; }
}
