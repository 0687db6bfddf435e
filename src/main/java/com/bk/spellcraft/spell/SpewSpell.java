/*
 * Base for spew spells: it fixes the SPEW animation group and a two-stage charge, and picks a
 * stronger impact once the charge is past stage 1.
 */
package com.bk.spellcraft.spell;

import com.bk.spellcraft.power.Impact;

/** A spew from the hand; attacks stay blocked while it charges (see SkillGate). */
public abstract class SpewSpell extends Spell {
    protected SpewSpell(String id) { super(id); }

    @Override public AnimationGroup group() { return AnimationGroup.SPEW; }
    @Override public ChargeProfile charge() { return ChargeProfile.twoStage(); }
    /**
     * Stage 2 and above gives SPEW_CHARGED; stages 0 and 1 give many small impacts.
     */
    @Override public Impact impact(int stage) { return stage > 1 ? Impact.SPEW_CHARGED : Impact.SMALL.many(); }
}
