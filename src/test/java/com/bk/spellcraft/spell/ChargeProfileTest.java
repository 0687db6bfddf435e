/*
 * Checks the stage arithmetic of Spell.ChargeProfile. fixed(n) always reports stage n and has no
 * charge time, whatever the hold. twoStage stays at stage 1 until maxTicks and at stage 2 from
 * then on, even for a hold ten times longer.
 */
package com.bk.spellcraft.spell;

import static org.junit.jupiter.api.Assertions.*;

import com.bk.spellcraft.spell.spells.HolyRiteSpell;
import org.junit.jupiter.api.Test;

class ChargeProfileTest {
    @Test
    void fixedNeverChargesAndTwoStageChargesAtItsEnd() {
        Spell.ChargeProfile fixed = Spell.ChargeProfile.fixed(1);
        assertEquals(1, fixed.stageFor(0));
        assertEquals(1, fixed.stageFor(500));
        assertEquals(0, fixed.maxTicks());

        Spell.ChargeProfile two = Spell.ChargeProfile.twoStage();
        assertEquals(2, two.stages());
        assertTrue(two.minTicks() < two.maxTicks());
        assertEquals(1, two.stageFor(two.maxTicks() - 1));
        assertEquals(2, two.stageFor(two.maxTicks()));
        assertEquals(2, two.stageFor(two.maxTicks() * 10L));
        // A three-stage profile over 0 to 40 ticks reads stage 2 at 20 ticks, the midpoint.
        assertEquals(2, new Spell.ChargeProfile(3, 0, 40).stageFor(20));
        // A spell's charge() override is the profile the casting code reads.
        assertEquals(0, new HolyRiteSpell(HolyRiteSpell.Rite.HEAL).chargeProfile().maxTicks());
        assertEquals(two, new HolyRiteSpell(HolyRiteSpell.Rite.REJECTION).chargeProfile());
    }
}
