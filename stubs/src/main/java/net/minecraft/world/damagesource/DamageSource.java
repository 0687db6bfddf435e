// Stand-in for Minecraft 1.20.1 (not shipped): who or what dealt damage, and from where.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
	private final DamageType type;
	private final Entity directEntity, causingEntity;

	public DamageSource(DamageType type, Entity directEntity, Entity causingEntity) {
		this.type = type;
		this.directEntity = directEntity;
		this.causingEntity = causingEntity;
	}

	public DamageType m_269415_() { return type; }
	public Entity m_7639_() { return causingEntity; }
	public Entity m_7640_() { return directEntity; }
	/**
	 * This stub has no fixed source position, whereas vanilla returns one, when set, before the
	 * direct entity's position.
	 */
	public Vec3 m_7270_() { return directEntity != null ? directEntity.m_20182_() : null; }

	@Override
	public String toString() { return "DamageSource (" + type.f_268677_() + ")"; }
}
