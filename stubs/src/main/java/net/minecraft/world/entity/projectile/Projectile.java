// Stand-in for Minecraft 1.20.1 (not shipped): a projectile with an owner.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class Projectile extends Entity {
	private Entity owner;

	protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

	public void m_5602_(Entity owner) { this.owner = owner; }
	public Entity m_19749_() { return owner; }
	/**
	 * Omits Minecraft's check against entities riding with the owner.
	 */
	protected boolean m_5603_(Entity e) { return !e.m_5833_() && e.m_6084_() && e.m_6087_(); }
}
