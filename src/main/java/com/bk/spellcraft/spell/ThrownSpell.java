/*
 * Base for thrown projectile spells: the THROW animation group, MOBILE mobility and a two-stage
 * charge, with the rest left to each subclass.
 */
package com.bk.spellcraft.spell;

/** A thrown projectile spell: cast from the hand, charges to a stronger throw. */
public abstract class ThrownSpell extends Spell {
    protected ThrownSpell(String id) { super(id); }

    @Override public AnimationGroup group() { return AnimationGroup.THROW; }
    @Override public Mobility mobility() { return Mobility.MOBILE; }
    @Override public ChargeProfile charge() { return ChargeProfile.twoStage(); }
}
