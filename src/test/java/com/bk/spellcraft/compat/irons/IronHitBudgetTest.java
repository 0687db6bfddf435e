/*
 * Tests the two pure pieces of Iron spell combat: profile selection and the per-cast hit budget.
 * `select` maps an Iron spell's cast type, then its animations, to a Profile of impact, share per
 * hit and window in ticks. `IronHitBudget.claim` hands out shares of one punch, keyed by world,
 * caster, target and spell, until the window closes.
 */
package com.bk.spellcraft.compat.irons;

import static com.bk.spellcraft.compat.irons.IronCombatProfiles.select;
import static org.junit.jupiter.api.Assertions.*;

import com.bk.spellcraft.power.Impact;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class IronHitBudgetTest {
    @Test
    void profilesFollowCastTypeThenMotion() {
        var held = select("a:breath", "CONTINUOUS", "irons_spellbooks:touch_ground", "none");
        // A held (CONTINUOUS) spell gets a medium punch split into quarters over a 20-tick window,
        // whatever its animations.
        assertEquals(new IronCombatProfiles.Profile(Impact.MEDIUM, 0.25, 20L), held);
        assertEquals(Impact.MEDIUM.scaled(0.25), held.impact(0.25));
        // For a one-shot cast the animation decides: a slam gives BIG, a charged projectile
        // MEDIUM, a self cast SMALL, and cast type NONE gets no profile.
        assertEquals(Impact.BIG, select("a:b", "INSTANT", "none", "irons_spellbooks:slam").full());
        assertEquals(Impact.MEDIUM, select("a:b", "LONG", "charge_raise_hand", "instant_projectile").full());
        assertEquals(Impact.SMALL, select("a:b", "INSTANT", "self_cast", "none").full());
        assertNull(select("a:b", "NONE", "none", "none"));
    }

    @Test
    void hitsOfOneCastShareOnePunchWithinItsWindow() {
        var b = new IronHitBudget();
        var held = select("a:b", "CONTINUOUS", "none", "none");
        var quick = select("a:b", "INSTANT", "none", "none");
        UUID c = UUID.randomUUID(), t = UUID.randomUUID();
        // Four hits at ticks 10 to 13 each take 0.25, which uses up the whole punch.
        for (int i = 0; i < 4; i++) assertEquals(0.25, b.claim("w", c, t, "s", 10 + i, held));
        // Tick 29 is still inside the 20-tick window opened at 10, so nothing is left to give.
        assertEquals(0.0, b.claim("w", c, t, "s", 29, held));
        // A different target, spell or world is a separate key with its own full budget.
        assertEquals(0.25, b.claim("w", c, UUID.randomUUID(), "s", 29, held));
        assertEquals(0.25, b.claim("w", c, t, "s2", 29, held));
        assertEquals(0.25, b.claim("nether", c, t, "s", 29, held));
        // The window opened at 10 closes at 30, so that tick starts a new punch.
        assertEquals(0.25, b.claim("w", c, t, "s", 30, held), "the window closed: a new punch");
        assertEquals(1.0, b.claim("w", c, t, "q", 30, quick));
        // A quick cast takes the whole punch in one hit; a repeat nine ticks later still falls in
        // its window and gets 0.
        assertEquals(0.0, b.claim("w", c, t, "q", 39, quick));
        // remove drops every budget for that target and clear drops them all, so the same claim
        // gets the full share again.
        b.remove(t);
        assertEquals(1.0, b.claim("w", c, t, "q", 39, quick));
        b.clear();
        assertEquals(1.0, b.claim("w", c, t, "q", 39, quick));
    }
}
