package com.bk.spellcraft.spell;

/** A spell struck into the ground in front of or around the caster. */
public abstract class GroundStrikeSpell extends Spell {
    protected GroundStrikeSpell(String id) { super(id); }

    @Override public AnimationGroup group() { return AnimationGroup.GROUND_STRIKE; }
    @Override public ChargeProfile charge() { return ChargeProfile.twoStage(); }
}
