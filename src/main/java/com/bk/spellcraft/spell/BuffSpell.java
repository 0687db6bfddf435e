/*
 * Base for buff spells: they cast with the BUFF clip group and charge over the two-stage profile.
 */
package com.bk.spellcraft.spell;

/** A spell worked on or around the caster. */
public abstract class BuffSpell extends Spell {
    protected BuffSpell(String id) { super(id); }

    @Override public AnimationGroup group() { return AnimationGroup.BUFF; }
    @Override public ChargeProfile charge() { return ChargeProfile.twoStage(); }
}
