// Stand-in for Iron's Spells 'n Spellbooks (optional mod, not shipped; on the class path only for the runs and tests of its compatibility): magic damage dealt by a spell.
package io.redspace.ironsspellbooks.damage;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

public class SpellDamageSource extends DamageSource {
	private final AbstractSpell spell;

	public SpellDamageSource(Entity caster, AbstractSpell spell) {
		super(caster.m_269291_().m_269425_().m_269415_(), caster, caster);
		this.spell = spell;
	}

	public AbstractSpell spell() { return spell; }
}
