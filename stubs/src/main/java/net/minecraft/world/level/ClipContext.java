// Stand-in for Minecraft 1.20.1 (not shipped): the segment and options of a block raycast.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
	private final Vec3 from, to;

	/**
	 * Drops the block, fluid and entity options that Minecraft uses to choose shapes.
	 */
	public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
		this.from = from;
		this.to = to;
	}

	public Vec3 m_45702_() { return from; }
	public Vec3 m_45693_() { return to; }

	public enum Block { COLLIDER }
	public enum Fluid { NONE }
}
