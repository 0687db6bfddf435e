// Stand-in for Minecraft 1.20.1 (not shipped): the factory of common damage sources.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
	private static final DamageType MAGIC = new DamageType("magic");
	private static final DamageType INDIRECT_MAGIC = new DamageType("indirectMagic");
	private static final DamageType PLAYER_ATTACK = new DamageType("player");

	/**
	 * A fresh source on every call; the game hands back one shared magic source.
	 */
	public DamageSource m_269425_() { return new DamageSource(MAGIC, null, null); }
	public DamageSource m_269075_(Player attacker) { return new DamageSource(PLAYER_ATTACK, attacker, attacker); }
	public DamageSource m_269104_(Entity direct, Entity causing) { return new DamageSource(INDIRECT_MAGIC, direct, causing); }
}
