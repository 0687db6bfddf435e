// Stand-in for Epic Fight 20.x (not shipped): damage dealt by an Epic Fight attack (same type and entities as its base).
package yesman.epicfight.world.damagesource;

import net.minecraft.world.damagesource.DamageSource;

public class EpicFightDamageSource extends DamageSource {
	public EpicFightDamageSource(DamageSource base) {
		// This carries no stun type, impact or armor negation, unlike Epic Fight's damage source.
		super(base.m_269415_(), base.m_7640_(), base.m_7639_());
	}
}
