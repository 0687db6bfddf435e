// Stand-in for Minecraft 1.20.1 (not shipped): block access; the raycast knows the flat world (solid below y=64).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter {
	double FLOOR = 64.0;

	BlockState m_8055_(BlockPos pos);

	/**
	 * Tests only a floor at y 64 and reports the UP face, where Minecraft steps through every
	 * block on the segment.
	 */
	default BlockHitResult m_45547_(ClipContext context) {
		Vec3 a = context.m_45702_(), b = context.m_45693_();
		if (a.f_82480_ < FLOOR) return new BlockHitResult(a, Direction.UP, blockAt(a), true);
		if (b.f_82480_ >= FLOOR) return BlockHitResult.m_82426_(b, Direction.UP, blockAt(b));
		double t = (a.f_82480_ - FLOOR) / (a.f_82480_ - b.f_82480_);
		Vec3 hit = new Vec3(a.f_82479_ + (b.f_82479_ - a.f_82479_) * t, FLOOR, a.f_82481_ + (b.f_82481_ - a.f_82481_) * t);
		return new BlockHitResult(hit, Direction.UP, new BlockPos(Mth.m_14107_(hit.f_82479_), (int) FLOOR - 1, Mth.m_14107_(hit.f_82481_)), false);
	}

	private static BlockPos blockAt(Vec3 p) {
		return new BlockPos(Mth.m_14107_(p.f_82479_), Mth.m_14107_(p.f_82480_), Mth.m_14107_(p.f_82481_));
	}
}
