// Stand-in for Minecraft 1.20.1 (not shipped): a ray trace that hit (or missed) a block.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {
	private final Direction direction;
	private final boolean miss;

	/**
	 * Drops pos and inside, which Minecraft keeps for getBlockPos and isInside.
	 */
	public BlockHitResult(Vec3 location, Direction direction, BlockPos pos, boolean inside) { this(false, location, direction); }

	private BlockHitResult(boolean miss, Vec3 location, Direction direction) {
		super(location);
		this.miss = miss;
		this.direction = direction;
	}

	public static BlockHitResult m_82426_(Vec3 location, Direction direction, BlockPos pos) {
		return new BlockHitResult(true, location, direction);
	}

	public Direction m_82434_() { return direction; }
	@Override public Type m_6662_() { return miss ? Type.MISS : Type.BLOCK; }
}
